package com.galreren.makeup.model;

/**
 * Response of user/login and user/loginfacebook; same shape as SignUpResultModel.
 */
public class LoginResutlModel extends SignUpResultModel {
}
