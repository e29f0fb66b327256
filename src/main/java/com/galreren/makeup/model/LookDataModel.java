package com.galreren.makeup.model;

import com.galreren.makeup.model.look.LookUpdateModel;

/**
 * One look with its products, as listed by look/listLooks and sent by look/shareLook. Same fields
 * as LookUpdateModel.
 */
public class LookDataModel extends LookUpdateModel {
}
