/*
 * Builds the request URLs and form bodies for the app's server API. Every address starts at
 * ICommonDefine.SERVER_URL and names its route in the r query parameter. Login and sign-up send
 * credentials as URL-encoded form bodies posted to fixed endpoints. Most other builders join their
 * arguments into the query string as given, so callers pass values already fit for a URL. The
 * request getters that take a model return null when the model is null, and callers must treat
 * that as no request.
 */
package com.galreren.makeup.util;

import com.galreren.makeup.model.InputProductModel;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.model.look.LookInputModel;

import java.net.URLEncoder;

public class ApiUtil {
    /**
     * Same address that getSignUpRequest returns.
     */
    public final static String SIGNUP_API = ICommonDefine.SERVER_URL + "/index.php?r=user/create";
    public final static String LOGIN_API = ICommonDefine.SERVER_URL + "/index.php?r=user/login";

    /** The form body (x-www-form-urlencoded) posted to LOGIN_API: the password stays out of the URL. */
    public static String getLoginBody(String username, String password) {
        // Each value is encoded so reserved characters cannot split the fields; for example, a
        // password "a&b c" becomes "a%26b+c". The one-argument encode uses the platform default
        // charset.
        String body = "User[email]=" + URLEncoder.encode(username) + "&User[password]="
                + URLEncoder.encode(password);
        return body;
    }

    /** The form body (x-www-form-urlencoded) for SIGNUP_API: the password stays out of the URL. */
    public static String getSignUpBody(String facebookId, String username, String email,
            String password, String dateofbirt, String avatar, String device) {
        // All seven fields are encoded the same way and sent in this fixed order.
        String body = "User[Facebookid]=" + URLEncoder.encode(facebookId)
                + "&User[username]=" + URLEncoder.encode(username) + "&User[email]=" + URLEncoder.encode(email)
                + "&User[password]=" + URLEncoder.encode(password) + "&User[dateofbirth]="
                + URLEncoder.encode(dateofbirt) + "&User[avatar]=" + URLEncoder.encode(avatar)
                + "&User[device]=" + URLEncoder.encode(device);
        return body;
    }

    /**
     * A null model gives null. Otherwise "create" selects the create route and any other type
     * selects update; a null type with a non-null model throws on equals.
     */
    public static String getUploadLookRequest(LookInputModel _input, String type) {

        return _input == null ? null : type.equals("create") ? ICommonDefine.SERVER_URL + "/index.php?r=look/create"
                : ICommonDefine.SERVER_URL + "/index.php?r=look/update";
    }

    /**
     * The model is only checked for null and never read; its data travels separately from this
     * address.
     */
    public static String getSignUpRequest(SignUpInputModel _input) {
        return _input == null ? null : ICommonDefine.SERVER_URL + "/index.php?r=user/create";
    }

    public static String getUpdateUser(SignUpInputModel _input) {
        return _input == null ? null : ICommonDefine.SERVER_URL + "/index.php?r=user/update";
    }

    public static String getUploadProductRequest(InputProductModel _input) {
        return _input == null ? null : ICommonDefine.SERVER_URL + "/index.php?r=product/create";
    }

    /**
     * The id is appended without encoding.
     */
    public static String getLoginFacebookUrl(String facebookId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=user/loginfacebook&User[facebookid]="
                + facebookId;
        return url;
    }

    public static String getCreateCategoryUrl(String createby, String name, String type,
            String createdate) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=productCategory/create&createby="
                + createby + "&name=" + name + "&type=" + type + "&createdate=" + createdate;
        return url;
    }

    public static String getCreateProudctUrl(String createby, String name, String barcode,
            String photo, String type, String brand, String published, String createdate,
            String color) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/create&creatby" + createby
                + "&name=" + name + "&barcode=" + barcode + "&photo=" + photo + "&type=" + type
                + "&brand=" + brand + "&published=" + published + "&createdate=" + createdate
                + "&color=" + color;
        return url;
    }

    public static String getListProuctByBrandUrl(String brand, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/listProductByBrand&brand=" + brand
                + "&createby=" + userId;

        return url;
    }

    public static String getListProductByType(String type, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/listProductByType&type=" + type
                + "&createby=" + userId;
        return url;
    }

    public static String getListBrandCategory(String userID, String type) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=productCategory/list&type=" + type
                + "&createby=" + userID;
        return url;
    }

    /**
     * When brand is null the search filters by type; otherwise it filters by brand and the type
     * argument is dropped. For example, brand "X" with type "lip" sends only brand=X.
     */
    public static String getListProductSearch(String name, String type, String brand,
            String createBy) {
        String url;
        if (brand == null) {
            url = ICommonDefine.SERVER_URL + "/index.php?r=product/productList&name=" + name + "&type="
                    + type + "&createby=" + createBy;
        } else {
            url = ICommonDefine.SERVER_URL + "/index.php?r=product/productList&name=" + name + "&brand="
                    + brand + "&createby=" + createBy;
        }
        return url;
    }

    public static String getWishlistUrl(String userID, String type) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=collection/list&type=" + type
                + "&user_id=" + userID;
        return url;
    }

    public static String getEditReview(String productID, String content, String rating) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=review/update&product_id=" + productID
                + "&content=" + content + "&rating=" + rating;
        return url;
    }

    public static String getProductSearchBarcode(String barcode, String name, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/productSearchNew&barcode="
                + barcode + "&name=" + name + "&user_id=" + userId;
        return url;
    }

    public static String getListCategory(String userId, String type) {
        // Asks the same route as getListBrandCategory, with limit and offset fixed at 0.
        String url = ICommonDefine.SERVER_URL + "/index.php?r=productCategory/list&createby=" + userId
                + "&type=" + type + "&limit=0&offset=0";
        return url;
    }

    /**
     * Changes a product's state by posting it to the collection route with the given type.
     */
    public static String getUpdateStatusProduct(String userId, String productId, String type) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=collection/create&user_id=" + userId
                + "&product_id=" + productId + "&type=" + type;
        return url;
    }

    public static String getListLook(String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=look/listLooks&user_id=" + userId;
        return url;
    }

    public static String getProductByUser(String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/productByUserid&createby=" + userId;
        return url;
    }

    public static String getInsightsUrl(String userId, String type) {
        return ICommonDefine.SERVER_URL + "/index.php?r=product/insight&user_id=" + userId + "&type="
                + type;
    }

    public static String getListProductTag(String name, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/productByUserid&name=" + name
                + "&createby=" + userId;
        return url;
    }

    public static String getResetPassword(String email) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=user/resetpassword&email=" + email;
        return url;
    }

    public static String getRemoveLook(String lookId, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=look/delete&id=" + lookId + "&user_id="
                + userId;
        return url;
    }

    public static String getRemoveProduct(String productId, String userId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/delete&id=" + productId
                + "&user_id=" + userId;
        return url;
    }

    public static String getShareWishlist(String userId, String productId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=product/userWishlist&user_id=" + userId
                + "&product_id=" + productId;
        return url;
    }

    public static String getShareLook(String userId, String lookId) {
        String url = ICommonDefine.SERVER_URL + "/index.php?r=look/shareLook&user_id=" + userId
                + "&look_id=" + lookId;
        return url;
    }

    /**
     * No separator is inserted, so imageUrl must supply any leading slash.
     */
    public static String getDownloadImageUrl(String imageUrl) {
        String url = ICommonDefine.SERVER_URL + imageUrl;
        return url;
    }

    /**
     * The source URL is Base64-encoded by Base64Util; a null urlImage is encoded as the text
     * "null". For example, width 120 and height 80 give "/imgthumb.php?w=120&h=80&src=" followed
     * by the encoded URL.
     */
    public static String getResizeDownloadUrl(String urlImage, int width, int height) {
        String url = ICommonDefine.SERVER_URL + "/imgthumb.php?w=" + String.valueOf(width) + "&h="
                + String.valueOf(height) + "&src=" + Base64Util.encodeString(String.valueOf(urlImage));
        return url;
    }

}
