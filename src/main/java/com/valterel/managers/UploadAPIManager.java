/*
 * Turns profile images, certificates, trainer media, group and event records and track posts into
 * form POSTs to an upload API. Every request gets its own OkHttpClient with 300-second connect,
 * read and write limits. The singleton holds no per-request state, so calls may overlap. Entity
 * uploads either copy chosen fields by hand or flatten the whole entity into string fields through
 * a Gson round trip, and send its files alongside. The token goes unchanged into the authorization
 * header.
 */
package com.valterel.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.Certificate;
import com.valterel.models.GroupsEntity;
import com.valterel.models.TrackEntity;
import com.valterel.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends uploads as asynchronous OkHttp POSTs. Each public method only builds the path, form fields
 * and file parts, then hands them to uploadFiles or uploadData. Results arrive only through the
 * callback: uploadFiles calls it on the main thread, uploadData on an OkHttp worker thread.
 */
public class UploadAPIManager {
    /**
     * Tag for the Log.d and Log.e calls in uploadData; uploadFiles logs through DebugLog instead.
     */
    private static final String TAG = "RetrofitAPIManager";

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static UploadAPIManager ourInstance = new UploadAPIManager();

    /**
     * Applied separately to connect, read and write, so a stalled upload fails only after 300
     * seconds without progress in that phase.
     */
    public static final int TIMEOUT_IN_SECONDS = 300;

    public static UploadAPIManager getInstance() {
        return ourInstance;
    }

    /**
     * Sends one file as a part named "profile" with no text fields; the part's filename is always
     * "test-image.jpg" and its type image/jpeg, whatever the file's real name or format.
     */
    public void uploadProfile(File file, String token, final APIManager.GenericCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);

        String url = "/upload/profile";
        String fieldName = "profile";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, null, callback);
    }

    /**
     * Adds two text fields beside the file; for skill "Yoga" the title field becomes "Yoga
     * Certificate".
     */
    public void uploadSkillCert(String skill, File file, String token, final APIManager.GenericCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("skill", skill);
        body.put("title", skill + " Certificate");
        List<File> files = new ArrayList<>();
        files.add(file);

        String url = "/upload/skillcert";
        String fieldName = "skillcert";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    /**
     * Sends no file: the certificate's url, four prices and two flags go out as a URL-encoded form
     * through uploadData, so the callback runs on an OkHttp worker thread and must be non-null.
     */
    public void uploadPriceData(final String skill, final Certificate certificate, String token, final APIManager.GenericCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("skill", skill);
        body.put("title", skill + " Certificate");
        body.put("url", certificate.getUrl());

        // Prices become decimal strings, e.g. a price_1 of 1200 is sent as "1200".
        body.put("price_1", Integer.toString(certificate.getPrice_1()));
        body.put("price_2", Integer.toString(certificate.getPrice_2()));
        body.put("price_3", Integer.toString(certificate.getPrice_3()));
        body.put("price_4", Integer.toString(certificate.getPrice_4()));

        body.put("is_equipment", certificate.getIs_equipment());
        body.put("is_space", certificate.getIs_space());

        String url = "/upload/pricedata";

        uploadData(url, token, body,callback);
    }

    /**
     * Follows the same flow as uploadProfile, but the part is named "video", typed video/mp4 and
     * posted to the trainers path.
     */
    public void uploadVideo(File file, String token, final APIManager.GenericCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);

        String url = "/trainers/video";
        String fieldName = "video";
        String mediaName = "test-video.mp4";
        String dataType = "video/mp4";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, null, callback);
    }

    /**
     * Each file in the list becomes its own part, all named "photo" with the same filename; the
     * index travels as a text field, e.g. 2 as "2". A null or empty list sends only the index.
     */
    public void uploadPhoto(int index, List<File> files, String token, final APIManager.GenericCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("index", String.valueOf(index));

        String url = "/trainers/photo";
        String fieldName = "photo";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    /**
     * Path and part name both come from type: type "group" with id "42" posts to
     * /upload/groupicon?group_id=42 with a part named "group". id is appended as is, so it must
     * already be valid in a query string. The empty map adds no text fields.
     */
    public void uploadIconTheGroupOrEvent(String type, String id, File file, String token, final APIManager.GenericCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);
        HashMap<String, String> body = new HashMap<>();

        String url = "/upload/" + type + "icon?" + type + "_id=" + id;
        String fieldName = type;
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    public void uploadGroup(GroupsEntity groupsEntity, String token, final APIManager.GenericCallback callback) {
        Gson gson = APIManager.getInstance().getPlainGson();

        List<File> files = groupsEntity.getFileList();
        // The files are taken off the entity and its list is nulled before serializing, so they
        // are not written into the JSON; the caller's entity keeps the null list after this
        // returns.
        groupsEntity.setFileList(null);

        String jsonString = gson.toJson(groupsEntity);
        DebugLog.createLog(jsonString);

        // Reading the JSON back as a string map turns each top-level entity field into a text form
        // field; user_id is read again from the entity for the query string.
        HashMap<String, String> body = gson.fromJson(jsonString, new TypeToken<HashMap<String, String>>(){}.getType());

        String url = "/groups?user_id=" + groupsEntity.getUser_id();
        String fieldName = "group";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    /**
     * Runs the same steps as uploadGroup for an event record, posting under /events with parts
     * named "event"; the entity's file list is likewise left null.
     */
    public void uploadEvent(ActivitiesEntity entity, String token, final APIManager.GenericCallback callback) {
        Gson gson = APIManager.getInstance().getPlainGson();

        List<File> files = entity.getFileList();
        entity.setFileList(null);

        String jsonString = gson.toJson(entity);
        DebugLog.createLog(jsonString);

        HashMap<String, String> body = gson.fromJson(jsonString, new TypeToken<HashMap<String, String>>(){}.getType());

        String url = "/events?user_id=" + entity.getUser_id();
        String fieldName = "event";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    /**
     * Only four fields are copied by hand instead of serializing the entity, and its file list is
     * passed on without being cleared, so the entity is left unchanged; the group id goes in the
     * query string.
     */
    public void uploadTrack(TrackEntity entity, String token, final APIManager.GenericCallback callback) {

        HashMap<String, String> body = new HashMap<>();
        body.put("text", entity.getText());
        body.put("user_id", entity.getUser_id());
        body.put("user_name", entity.getUser_name());
        body.put("user_icon", entity.getUser_icon());

        String url = "/groups/track?group_id=" + entity.getGroup_id();
        String fieldName = "track";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, entity.getFileList(), token, body, callback);
    }

    /**
     * Posts one file as a part named "resume" with no text fields, declared image/jpeg like the
     * image uploads.
     */
    public void uploadResume(String type, File file, String token, final APIManager.GenericCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);
        HashMap<String, String> body = new HashMap<>();

        String url = "/trainers/resume";
        String fieldName = "resume";
        String mediaName = "test-image.jpg";
        String dataType = "image/jpeg";

        uploadFiles(url, fieldName, mediaName, dataType, files, token, body, callback);
    }

    /**
     * Builds one multipart/form-data body, file parts first and then text parts, and posts it to
     * the base address plus url. Null lists, null list entries, a null map, null keys and null
     * values are skipped rather than sent. Text part order follows HashMap iteration and so is
     * unspecified.
     */
    private void uploadFiles(String url, String fieldName, String mediaName, String dataType, List<File> files, String token, HashMap<String, String> body, final APIManager.GenericCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    DebugLog.createLog(file.getName());

                    // The file is not read here; OkHttp streams it from disk while writing the
                    // request, so it must still exist when the call runs on the worker thread.
                    RequestBody fileBody = RequestBody.create(MediaType.parse(dataType), file);
                    // Every part reuses fieldName and mediaName, so with several files the server
                    // receives repeated parts under one name.
                    builder.addFormDataPart(fieldName, mediaName, fileBody);
                }
            }
        }

        if (body != null) {
            for (String key : body.keySet()) {
                if (key != null && body.get(key) != null) {
                    DebugLog.createLog(body.get(key));
                    builder.addFormDataPart(key, body.get(key));
                }
            }
        }

        // The replace removes ":7777" from the address, so uploadFiles posts to the host's default
        // HTTPS port, while uploadData keeps port 7777.
        String baseUrl = "https://www.upload-host.example:7777/api".replace(":7777", "");
        DebugLog.createLog(baseUrl + url);

        RequestBody requestBody = builder.build();

        // OkHttp replaces the hand-set content-type with the body's own type, which carries the
        // multipart boundary. The token must be non-null, because OkHttp rejects null header
        // values.
        Request request = new Request.Builder()
                .url(baseUrl + url)
                .post(requestBody)
                .addHeader("content-type", "multipart/form-data")
                .addHeader("authorization", token)
                .addHeader("accept", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue returns at once; the request runs on OkHttp's dispatcher thread, and the callers
        // touch their views, so the result goes back to the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            // Runs for transport failures such as an unreachable host, a timeout or cancellation;
            // a null callback is allowed, and the failure is then only logged.
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.createLog("Fail request with error: " + e);
                if(callback != null){
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.error(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body and closes it, which frees the connection. success
                // is reported only for a 2xx status; a server-side rejection reaches error like a
                // transport failure.
                DebugLog.createLog(response.body().string());

                // Code and message come from the status line kept on the Response, so reading them
                // on the main thread after the body was closed above still works.
                if(callback != null){
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (response.isSuccessful()) {
                                callback.success();
                            } else {
                                callback.error(new IOException(response.code() + " " + response.message()));
                            }
                        }
                    });
                }
            }
        });
    }

    private void upload(String url, String fieldName, String mediaName, String dataType, File file, String token, HashMap<String, String> body, final APIManager.GenericCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, mediaName,
                        RequestBody.create(MediaType.parse(dataType), file));

        if (body != null) {
            for (String key : body.keySet()) {
                builder.addFormDataPart(key, body.get(key));
            }
        }

        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url("https://www.upload-host.example:7777/api" + url)
                .post(requestBody)
                .addHeader("content-type", "multipart/form-data")
                .addHeader("authorization", token)
                .addHeader("accept", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        Log.d(TAG, "Sending request");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Fail request with error: " + e);
                callback.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, response.body().string());
                Log.d(TAG, "Success request");

                if (response.isSuccessful()) {
                    callback.success();
                } else {
                    callback.error(new IOException(response.code() + " " + response.message()));
                }
            }
        });
    }

    /**
     * Sends body as application/x-www-form-urlencoded fields with no file parts. Unlike
     * uploadFiles it calls back directly on OkHttp's worker thread with no null check, so callback
     * must be non-null and the caller must post any view changes to the main thread.
     */
    private void uploadData(String url,String token, HashMap<String, String> body, final APIManager.GenericCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .build();


        FormBody.Builder builder = new FormBody.Builder();


        if (body != null) {
            // Each key and value is logged at error level before it is added; field order follows
            // HashMap iteration.
            for (String key : body.keySet()) {
                Log.e("Key",""+key);
                Log.e(" body.get(key)",""+body.get(key));
                builder.add(key,body.get(key));
            }
        }

        RequestBody requestBody = builder.build();

        // Uses the address with port 7777; OkHttp replaces the hand-set content-type with the form
        // body's own URL-encoded type.
        Request request = new Request.Builder()
                .url("https://www.upload-host.example:7777/api" + url)
                .post(requestBody)
                .addHeader("content-type", "multipart/form-data")
                .addHeader("authorization", token)
                .addHeader("accept", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        Log.d(TAG, "Sending request");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Fail request with error: " + e);
                callback.error(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, response.body().string());
                Log.d(TAG, "Success request");

                // A non-2xx status reaches error as an IOException built from code and message,
                // e.g. status 500 with message "Internal Server Error" gives "500 Internal Server
                // Error".
                if (response.isSuccessful()) {
                    callback.success();
                } else {
                    callback.error(new IOException(response.code() + " " + response.message()));
                }
            }
        });
    }

}
