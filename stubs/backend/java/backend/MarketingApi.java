package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/**
 * The endpoints of the backend replacement that the Marketing part of the app calls.
 *
 * The "profile" section holds the company's public texts (cp_description, cp_address, cp_city, cp_phone,
 * cp_email), its "photos" (cg_id, pos "1".."5" = the profile's slot, img_url relative to the server, and for
 * an uploaded photo its JPEG in Base64 "img") and the Instagram posts sent ("ig_posts": post_id, desc, img).
 */
class MarketingApi {

    /** Where an uploaded photo is served from, by its cg_id. */
    static final String PHOTO = "appscripts/pos/explorer/photo.php";

    static void register(Backend b) {
        // Fragment_M_Explore: the texts, and the photos by slot (null where a slot has none).
        b.on("appscripts/pos/explorer/getCpInfo.php", call -> {
            if (!call.param("getCompanyInfos").equals("1") || !ofCompany(call)) {
                return Backend.fail();
            }
            JSONObject profile = call.db().getJSONObject("profile");
            JSONObject data = new JSONObject();
            for (String field : new String[] {"cp_description", "cp_address", "cp_city", "cp_phone", "cp_email"}) {
                data.put(field, profile.optString(field));
            }
            JSONArray images = new JSONArray();
            JSONArray photos = profile.getJSONArray("photos");
            for (int pos = 1; pos <= 5; pos++) {
                JSONObject photo = Backend.find(photos, "pos", String.valueOf(pos));
                images.put(photo == null ? JSONObject.NULL : new JSONObject()
                        .put("img_url", call.backend.url() + photo.getString("img_url")).put("cg_id", photo.getString("cg_id")));
            }
            return Backend.ok(new JSONArray().put(data)).put("imagesArray", images);
        });
        // Done on the profile: the five texts.
        b.on("appscripts/pos/explorer/updateCpInfos.php", call -> {
            if (!call.param("updateCompanyInfos").equals("1") || !ofCompany(call)) {
                return Backend.fail();
            }
            call.db().getJSONObject("profile").put("cp_description", call.param("description"))
                    .put("cp_address", call.param("address")).put("cp_city", call.param("city"))
                    .put("cp_phone", call.param("phone")).put("cp_email", call.param("email"));
            return Backend.ok();
        });
        // Done on the profile: the new photos, each replacing the one in its slot.
        b.on("appscripts/pos/explorer/addPhoto.php", call -> {
            if (!call.param("imagesUpload").equals("1") || !ofCompany(call)
                    || !call.param("username").equals(call.db().getJSONObject("company").optString("cp_username"))) {
                return Backend.fail();
            }
            JSONArray images = new JSONArray(call.param("imagesArray"));
            JSONArray photos = call.db().getJSONObject("profile").getJSONArray("photos");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                String pos = image.optString("pos");
                String img = image.optString("img").replaceAll("\\s", "");
                if (!pos.matches("[1-5]") || !isBase64(img)) {
                    return Backend.fail();
                }
                JSONObject old = Backend.find(photos, "pos", pos);
                if (old != null) {
                    photos.remove(index(photos, old));
                }
                String id = call.backend.nextId("photos");
                photos.put(new JSONObject().put("cg_id", id).put("pos", pos).put("img", img).put("img_url", PHOTO + "?cg_id=" + id));
            }
            return Backend.ok();
        });
        // The picture of an uploaded photo.
        b.onPicture(PHOTO, call -> {
            JSONObject photo = Backend.find(call.db().getJSONObject("profile").getJSONArray("photos"), "cg_id", call.param("cg_id"));
            return photo == null || !photo.has("img") ? null : Base64.getDecoder().decode(photo.getString("img"));
        });
        // A confirmed delete of a stored photo.
        b.on("appscripts/pos/explorer/removePhoto.php", call -> {
            JSONArray photos = call.db().getJSONObject("profile").getJSONArray("photos");
            JSONObject photo = Backend.find(photos, "cg_id", call.param("photo_id"));
            if (!call.param("removeImage").equals("1") || photo == null) {
                return Backend.fail();
            }
            photos.remove(index(photos, photo));
            return Backend.ok();
        });

        // Fragment_Shareig: a picture and its description posted to Instagram, recorded.
        b.on("appscripts/pos/sendIg.php", call -> {
            if (!call.param("sendIgPic").equals("1") || !ofCompany(call)) {
                return Backend.fail();
            }
            String img = new JSONObject(call.param("imgdata")).optString("img").replaceAll("\\s", "");
            if (!isBase64(img)) {
                return Backend.fail();
            }
            JSONObject profile = call.db().getJSONObject("profile");
            profile.getJSONArray("ig_posts").put(new JSONObject().put("post_id", call.backend.nextId("ig_posts"))
                    .put("desc", call.param("desc")).put("img", img));
            return Backend.ok();
        });
    }

    private static boolean ofCompany(Backend.Call call) {
        return call.param("cp_id").equals(call.db().optJSONObject("company").optString("cp_id"));
    }

    /** Whether the text is a picture in Base64 (whitespace already taken out). */
    private static boolean isBase64(String img) {
        try {
            return Base64.getDecoder().decode(img).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static int index(JSONArray array, JSONObject row) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == row) {
                return i;
            }
        }
        return -1;
    }
}
