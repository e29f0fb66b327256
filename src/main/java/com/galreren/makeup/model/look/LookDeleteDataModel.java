/*
 * Payload of LookDeleteModel: the look's id, user id, title, photo and creation date, all as
 * strings.
 */
package com.galreren.makeup.model.look;

public class LookDeleteDataModel {
	public String id;
	public String user_id;
	public String title;
	public String photo;
	public String createdate;
}
