/*
 * Acts as the app's single gateway to the server and to local storage. One lazily created instance
 * owns a Volley request queue, a Realm database, the signed-in user's token, id and type, and the
 * cached trainer or trainee profile. Most calls build a URL from ResourcePath or a literal base,
 * add the token as a raw Authorization header where needed, and queue the request with a
 * single-attempt timeout. Results go to the small callback interfaces declared here or straight to
 * the caller's Volley listeners. Several responses are also written into Realm or
 * SharedPreferences. Login, confirmCode and refreshMe set the token and user fields that later
 * calls read, and logout clears them.
 */
package com.valterel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valterel.application.FitiApplication;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.homepage.trainee.TraineeHomeFragmentPresenter;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.AppDataEntity;
import com.valterel.models.Booking;
import com.valterel.models.BookingDeserializer;
import com.valterel.models.BookingEntity;
import com.valterel.models.Certificate;
import com.valterel.models.CouponEntity;
import com.valterel.models.CreateBookingEntity;
import com.valterel.models.ErrorEntity;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.MapGameEntity;
import com.valterel.models.RegisterEntity;
import com.valterel.models.Skill;
import com.valterel.models.SkillEntity;
import com.valterel.models.TrackEntity;
import com.valterel.models.Trainee;
import com.valterel.models.TraineeBookingEntity;
import com.valterel.models.TraineeDeserializer;
import com.valterel.models.TraineeEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerBookingEntity;
import com.valterel.models.TrainerDeserializer;
import com.valterel.models.TrainerEntity;
import com.valterel.models.VenueLocation;
import com.valterel.models.WeixinDataEntity;
import com.valterel.request.GsonRequest;
import com.valterel.request.OkHttpStack;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.Utils;
import com.tencent.mapsdk.raster.model.LatLng;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shared state lives in the one instance returned by getInstance. Request callbacks read and
 * write the same token, user fields and cached lists that the public methods use, with no locking
 * around them.
 */
public class APIManager {

    private static final String TAG = "APIManager";
    /**
     * Created by the first getInstance call. The constructor opens Realm, seeds skills from assets
     * and reads the saved login, so that first call does disk work.
     */
    private static APIManager ourInstance;
    /**
     * Opened once in the constructor and used by every query and transaction here. Realm instances
     * are bound to the thread that opened them, and Volley delivers responses on the main thread
     * by default. The callbacks write to this Realm, so the first getInstance call belongs on the
     * main thread.
     */
    private Realm realm;
    /**
     * Replaced by every non-null getTrainers response, whatever page or sort order was asked for.
     */
    private List<TrainerEntity> mTrainerList;
    /**
     * Set only from page "0" of a distance-sorted getTrainers response, so later pages and other
     * sort orders do not overwrite it.
     */
    private List<TrainerEntity> storageFirstPageTrainerList;
    /**
     * Holds a managed Realm object when restored by loadTokenAndID, and the plain parsed object
     * when set by login or refreshMe. Each login path sets only the profile of its own role, and
     * logout nulls both.
     */
    private Trainer meTrainer;
    private Trainee meTrainee;
    /**
     * Plain-Gson views of the same profile JSON, used by the GsonRequest-based calls. The public
     * getters return a new empty entity when these are null, and writes to that stand-alone object
     * are not kept.
     */
    private TraineeEntity traineeEntity;
    private TrainerEntity trainerEntity;
    /**
     * Sent as the bare Authorization header value, with no scheme prefix. Null means signed out,
     * which is what isLogged checks. It is restored from SharedPreferences by loadTokenAndID and
     * persisted by saveTokenAndID.
     */
    private String token;
    private String userid;
    /**
     * Holds "trainer" or "trainee" as written by the login paths. getUsertype turns null into an
     * empty string.
     */
    private String usertype;

    /**
     * Flags that other screens set and read through the singleton. Nothing in this class acts on
     * them.
     */
    private boolean isNeedRefreshNavigation = false;
    private boolean isCloseAllTrainerDataActivity = false;

    /**
     * Gson without the RealmObject exclusion or the custom deserializers. It is used for the
     * entity classes and to re-serialize responses before gson reads them as Realm models.
     */
    private Gson plainGson = new Gson();

    /**
     * Taken from the application when the class loads, so it outlives any activity. Both the
     * request queue and the Realm configuration are built from it.
     */
    private static Context mAppContext = FitiApplication.getContext();
    /**
     * The one queue for every request made in this class, running over OkHttpStack.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(mAppContext, new OkHttpStack());
    /**
     * Milliseconds for the single attempt: 10 000 ms, or 10 s, by default. TIMEOUT_LONG is 45 000
     * ms, or 45 s.
     */
    private static final int TIMEOUT = 10000;
    private static final int TIMEOUT_LONG = 45000;

    /**
     * Gson for the Realm model classes. It skips any field declared on RealmObject itself, so
     * Realm's internal state is never read or written. It routes Trainer, Trainee and Booking
     * through their own deserializers. Use plainGson for the entity classes instead.
     */
    Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).registerTypeAdapter(Trainer.class, new TrainerDeserializer())
            .registerTypeAdapter(Trainee.class, new TraineeDeserializer())
            .registerTypeAdapter(Booking.class, new BookingDeserializer())
            .create();

    /**
     * Delivers a list result. On failure it receives an Exception, which may be a VolleyError, a
     * JSONException or one built from the server's message.
     */
    public interface ListCallback<T> {
        void success(List<T> object);
        void error(Exception error);
    }

    /**
     * Result of getBookingById. The booking is parsed through BookingDeserializer and is not
     * written to Realm.
     */
    public interface BookingCallback {
        void success(Booking booking);
        void error(Exception error);
    }

    /**
     * For calls that carry no result value. The upload helpers pass it on to UploadAPIManager,
     * which calls it back.
     */
    public interface GenericCallback {
        void success();
        void error(Exception error);
    }

    /**
     * Tells the caller which role signed in, so it can route to the trainer or trainee screens.
     * confirmCode only ever calls loggedInTrainee.
     */
    public interface LoginCallback {
        void loggedInTrainer();
        void loggedInTrainee();
        void error(Exception error);
    }

    /**
     * success receives the response's "message" field. optString makes it empty when the field is
     * absent.
     */
    public interface ForgotPasswordCallback {
        void success(String msg);
        void error(Exception error);
    }

    /**
     * Endpoint paths, each joined to one fixed API base. Callers fill paths that contain :id with
     * String.replace. For example, PatchBooking with id "b1" becomes the base followed by
     * /bookings/b1.
     */
    private enum ResourcePath {
        GetTrainers("/trainers"),
        Login("/login"),
        ForgotPassword("/forgotpassword"),
        TrainerBookings("/trainers/bookings"),
        TraineeBookings("/trainees/bookings"),
        TraineeTeachingSite("/trainees/teachingsite"),
        PatchBooking("/bookings/:id"),
        RateBooking("/bookings/:id/rate"),
        Bookings("/newbookings"),
        Me("/me"),//get
        TraineesSignUp("/trainees"),
        PatchTrainer("/trainers/:id"),
        ConfirmCode("/trainees/confirm"),
        PatchTrainee("/trainees/:id"),


        CreateGroup("/groups"),
        GroupsBanners("/groups/banners"),

        /**
         * Groups and Activities resolve to the same /groups/list URL.
         */
        Groups("/groups/list"),
        Activities("/groups/list")

        ;

        private String mUrl;
        ResourcePath(String path) {
            // Base and path are joined once, when each enum constant is created.
            mUrl = "http://www.app-server.example:7777/api"
                    .concat(path);

        }
        public String getUrl() {
            return mUrl;
        }
        /**
         * String.format fills only %-specifiers, and no path contains one, so these overloads
         * return mUrl unchanged. :id placeholders must be replaced with String.replace.
         */
        public String getUrl(String first) {
            return String.format(mUrl, first);
        }
        public String getUrl(String first, String second) {
            return String.format(mUrl, first, second);
        }
    }

    /**
     * File and keys for the saved login. saveTokenAndID writes them, loadTokenAndID and
     * getLoginType read them, and logout removes them.
     */
    private final static String PREF_SHARED_PREFERENCE_NAME = "APIManagerSharedPreference";
    private final static String PREF_TOKEN = "PREF_TOKEN";
    private final static String PREF_ID = "PREF_ID";
    private final static String PREF_TYPE = "PREF_TYPE";

    /**
     * Double-checked creation under the class lock. Every later call returns the same instance,
     * with its open Realm and queue.
     */
    public static APIManager getInstance() {
        if (ourInstance == null) {
            synchronized (APIManager.class) {
                if (ourInstance == null) {
                    ourInstance = new APIManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Picks the profile object by the saved user type. There is no return or break when meTrainer
     * is null, so the trainer case falls through to the trainee check and then to default, which
     * returns an empty string.
     */
    public String getUserName() {
        if (getUsertype() == null) {
            return "";
        } else if (getUsertype() != null) {
            switch (getUsertype()) {
                case "trainer":
                    if (getMeTrainer() != null) {
                        return getMeTrainer().getName();
                    }
                case "trainee":
                    if (getMeTrainee() != null) {
                        return getMeTrainee().getName();
                    }
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Same selection and fall-through as getUserName, but it returns the profile image value.
     */
    public String getUserIcon() {
        if (getUsertype() == null) {
            return "";
        } else if (getUsertype() != null) {
            switch (getUsertype()) {
                case "trainer":
                    if (getMeTrainer() != null) {
                        return getMeTrainer().getProfile();

                    }
                case "trainee":
                    if (getMeTrainee() != null) {
                        return getMeTrainee().getProfile();
                    }
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Never returns null: an unset type becomes "", which matches neither "trainer" nor "trainee"
     * in the switches above.
     */
    public String getUsertype() {
        return usertype == null ? "" : usertype;
    }

    /**
     * Null until login, confirmCode, refreshMe or a restore of saved data in loadTokenAndID sets
     * it.
     */
    public String getUserid() {
        return userid;
    }

    /**
     * Returns a new empty entity when none is cached. Callers can skip null checks, but anything
     * written to that fresh instance is lost.
     */
    public TrainerEntity getTrainerEntity() {
        return trainerEntity == null ? new TrainerEntity() : trainerEntity;
    }

    public TraineeEntity getTraineeEntity() {
        return traineeEntity == null ? new TraineeEntity() : traineeEntity;
    }

    public void setTraineeEntity(TraineeEntity traineeEntity) {
        this.traineeEntity = traineeEntity;
    }

    public List<TrainerEntity> getTrainerList() {
        return mTrainerList;
    }

    public void setTrainerList(List<TrainerEntity> trainerList) {
        mTrainerList = trainerList;
    }

    public List<TrainerEntity> getStorageFirstPageTrainerList() {
        return storageFirstPageTrainerList;
    }

    public void setStorageFirstPageTrainerList(List<TrainerEntity> storageFirstPageTrainerList) {
        this.storageFirstPageTrainerList = storageFirstPageTrainerList;
    }

    public Trainer getMeTrainer() {
        return meTrainer;
    }

    public void setMeTrainer(Trainer meTrainer) {
        this.meTrainer = meTrainer;
    }

    public Trainee getMeTrainee() {
        return meTrainee;
    }

    /**
     * Reads the type straight from SharedPreferences instead of the usertype field, so it reflects
     * what was last persisted. apply() makes a write visible to readers at once, even before it
     * reaches disk.
     */
    public String getLoginType(){
        SharedPreferences prefs = FitiApplication.getContext().getSharedPreferences(PREF_SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(PREF_TYPE, "");
    }

    public void setMeTrainee(Trainee meTrainee) {
        this.meTrainee = meTrainee;
    }

    /**
     * Opens a Realm file named default0 at schema version 2. deleteRealmIfMigrationNeeded wipes
     * the local database instead of migrating when the model schema no longer matches. The
     * constructor then seeds skills from assets and restores the saved login.
     */
    private APIManager() {
        RealmConfiguration config = new RealmConfiguration.Builder(mAppContext)
                .name("default0").schemaVersion(2).deleteRealmIfMigrationNeeded().build();

            /* Get a Realm instance for this thread */
        realm = Realm.getInstance(config);

        loadSkills();

        loadTokenAndID();
    }

    /**
     * True as soon as a token is in memory, whether restored from preferences or received from the
     * server. The token is not checked with the server.
     */
    public boolean isLogged(){
        return token != null;
    }

    /**
     * Removes the three saved keys and clears the token, id, type and both profile objects.
     * traineeEntity, trainerEntity, the trainer lists and all Realm data stay as they are.
     */
    public void logout(){
        SharedPreferences prefs = FitiApplication.getContext().getSharedPreferences(PREF_SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().remove(PREF_TOKEN).remove(PREF_ID).remove(PREF_TYPE).apply();
        token = null;
        usertype = null;
        userid = null;
        meTrainee = null;
        meTrainer = null;
    }

    /**
     * Rebuilds the plain Gson if the field has been set to null.
     */
    public Gson getPlainGson() {
        if(plainGson == null){
            plainGson = new Gson();
        }
        return  plainGson;
    }

    /**
     * A DefaultRetryPolicy with zero retries gives exactly one attempt, which fails after timeout
     * milliseconds. On the default path that is 10 000 ms.
     */
    private void setTimeOut(Request request, int timeout){
        request.setRetryPolicy(new DefaultRetryPolicy( timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    public void addRequestToQueue(Request request){
        addRequestToQueue(request, TIMEOUT);
    }
    /**
     * Caching is switched off so every call reaches the server. The retry policy is set before the
     * request enters the queue, because Volley reads it when it runs the request.
     */
    public void addRequestToQueue(Request request, int timeout){
        request.setShouldCache(false);
        setTimeOut(request, timeout);
        mRequestQueue.add(request);
    }

    // Patch

    public void patchMeTrainer(HashMap<String, String> map) {
        // Does nothing when no trainer is signed in. Each map entry is applied to meTrainer in its
        // own Realm transaction. The whole map is then sent once, as form fields, in a PATCH to
        // /trainers/:id. The local change stays even if the server call fails, since the callback
        // only logs. Keys the switch does not list are still sent to the server but are not stored
        // locally.
        if (meTrainer != null) {
            Log.e("b","1");
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                realm.beginTransaction();
                switch (key) {
                    case "name":
                        meTrainer.setName(value);
                        break;
                    case "gender":
                        meTrainer.setGender(value);
                        break;
                    case "admission":
                        meTrainer.setAdmission(value);
                        break;
                    case "department":
                        meTrainer.setDepartment(value);
                        break;
                    case "school":
                        meTrainer.setSchool(value);
                        break;
                    case "bio":
                        meTrainer.setBio(value);
                        break;
                    case "price":
                        // price must parse as an integer, and latitude and longitude as doubles.
                        // Otherwise NumberFormatException is thrown out of this method.
                        meTrainer.setPrice(Integer.valueOf(value));
                        break;
                    case "price_list":
                        meTrainer.setPrice_list(value);
                        break;
                    case "latitude":
                        meTrainer.setLatitude(Double.valueOf(value));
                        break;
                    case "longitude":
                        meTrainer.setLongitude(Double.valueOf(value));
                        break;
                    case "skills":
                        // The value is a comma-separated list of skill ids, each looked up among
                        // the skills in Realm. TextUtils.split returns an empty array for an empty
                        // string, so "" clears the skills.
                        RealmList<Skill> skills = new RealmList<>();
                        String[] skillIds = TextUtils.split(value, ",");
                        Map<String, Integer> newSkillMap = new HashMap<String, Integer>();
                        for (String skillId : skillIds) {
                            skills.add(getInstance().skillWithId(skillId));
                            newSkillMap.put(skillId,300);
                        }

                        // Reconciles the locally saved per-skill price map with the new skill set.
                        // Dropped skills lose their price, kept skills keep theirs, and new skills
                        // start at 300. For example, a stored {a:200, b:250} with value "b,c"
                        // becomes {b:250, c:300}.
                        Map<String, Integer> fakePrice = new Gson().fromJson(mAppContext.getSharedPreferences("PRICE",
                                Context.MODE_PRIVATE).getString("PRICE_LIST",null), new TypeToken<Map<String, Integer>>() {
                        }.getType());

                        // When no PRICE_LIST is saved, Gson yields null, so the map starts empty
                        // and every selected skill gets 300.
                        if(fakePrice == null){
                            fakePrice = new HashMap<String, Integer>();
                        }

                        // Entries are removed through the iterator, because removing from the map
                        // inside a for-each over its entrySet throws
                        // ConcurrentModificationException.
                        Iterator<Map.Entry<String,Integer>> it = fakePrice.entrySet().iterator();

                        while (it.hasNext()) {
                            String skillKey = it.next().getKey();
                            if(!newSkillMap.containsKey(skillKey)){
                                it.remove();//remove skill
                            }
                        }
                        for(String skillkey :newSkillMap.keySet()){
                            if(!fakePrice.containsKey(skillkey)){
                                fakePrice.put(skillkey,300);//add new skill
                            }
                        }

                        meTrainer.setSkills(skills);
                        // apply() writes to disk asynchronously. patchMeTrainerPriceLists writes
                        // the same PRICE_LIST key.
                        mAppContext.getSharedPreferences("PRICE",Context.MODE_PRIVATE).edit()
                                .putString("PRICE_LIST",gson.toJson(fakePrice)).apply(); //keep price when update skill
                        break;
                    case "source":
                        meTrainer.setSource(value);
                        break;
                    case "level_type":
                        meTrainer.setLevel_type(value);
                        break;
                }
                realm.commitTransaction();
            }
            Log.e("b","2");
            // :id is replaced with the trainer's own id. Passing auth as true adds the token
            // header.
            String url = ResourcePath.PatchTrainer.getUrl().replace(":id", meTrainer.getId());
            getInstance().apiPatchFormAndReturnJSONObject(url, true, map, new APIManager.APIResponse<JSONObject>() {
                @Override
                public void response(JSONObject resJSON, Exception error) {
                    Log.e("b","3");
                    if (error != null) {
                        Log.d(TAG, "Error patching trainer: " + error);
                    } else {
                        Log.d(TAG, "Patched trainer");
                    }
                }
            });
        }
    }

    /**
     * Same flow as patchMeTrainer, for the trainee. Each key gets its own transaction, then a
     * PATCH of the whole map to /trainees/:id, whose result is only logged.
     */
    public void patchMeTrainee(HashMap<String, String> map) {
        if (meTrainee != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                realm.beginTransaction();
                switch (key) {
                    case "name":
                        meTrainee.setName(value);
                        break;
                    case "gender":
                        meTrainee.setGender(value);
                        break;
                    case "source":
                        meTrainee.setSource(value);
                        break;
                    case "phone":
                        meTrainee.setPhone(value);
                        break;
                    case "profile":
                        meTrainee.setProfile(value);
                        break;
                    // Same comma-split lookup as the trainer version, but no price map is touched.
                    case "skills":
                        RealmList<Skill> skills = new RealmList<>();
                        String[] skillIds = TextUtils.split(value, ",");
                        for (String skillId : skillIds) {
                            skills.add(getInstance().skillWithId(skillId));
                        }
                        meTrainee.setSkills(skills);
                        break;
                }
                realm.commitTransaction();
            }
            String url = ResourcePath.PatchTrainee.getUrl().replace(":id", meTrainee.getId());
            getInstance().apiPatchFormAndReturnJSONObject(url, true, map, new APIManager.APIResponse<JSONObject>() {
                @Override
                public void response(JSONObject resJSON, Exception error) {
                    if (error != null) {
                        Log.d(TAG, "Error patching trainee: " + error);
                    } else {
                        Log.d(TAG, "Patched trainee  " + resJSON);
                    }
                }
            });


        }
    }

    /**
     * Needs a "skills" entry. Without one, TextUtils.split is given null and throws. All ids are
     * applied in one transaction and then sent by apiPatchFormAndReturnJSONObject_by_skills, so
     * the body repeats the skills field once per id.
     */
    public void patchMeTraineeSkills(HashMap<String, String> map) {
        if (meTrainee != null) {
            String value = map.get("skills");

            realm.beginTransaction();

            RealmList<Skill> skills = new RealmList<>();
            String[] skillIds = TextUtils.split(value, ",");


            for (String skillId : skillIds) {
                skills.add(getInstance().skillWithId(skillId));
            }

            DebugLog.createLog(getInstance().getPlainGson().toJson(skillIds));
            meTrainee.setSkills(skills);
            realm.commitTransaction();

            String url = ResourcePath.PatchTrainee.getUrl().replace(":id", meTrainee.getId());
            getInstance().apiPatchFormAndReturnJSONObject_by_skills(url, true, skillIds, new APIManager.APIResponse<JSONObject>() {
                @Override
                public void response(JSONObject resJSON, Exception error) {
                    if (error != null) {
                        Log.d(TAG, "Error patching trainee: " + error);
                    } else {
                        Log.d(TAG, "Patched trainee  " + resJSON);
                    }
                }
            });


        }
    }

    /**
     * Unlike the other patch methods, local state changes only after the server accepts the
     * request. meTrainer.price_list then becomes the list serialized as a JSON array, and
     * fakePriceMap replaces the saved PRICE_LIST.
     */
    public void patchMeTrainerPriceLists(List<String> price_list,final Map<String,Integer> fakePriceMap){
        if(meTrainer != null){
            String url = ResourcePath.PatchTrainer.getUrl().replace(":id", meTrainer.getId());
            getInstance().apiPatchFormAndReturnJSONObject_by_Price_list(url, true, price_list, new APIManager.APIResponse<JSONObject>() {
                @Override
                public void response(JSONObject resJSON, Exception error) {
                    if (error != null) {
                        Log.d(TAG, "Error patching trainer: " + error);
                    } else {
                        Log.e(TAG, "Patched trainee  " + resJSON);
                        realm.beginTransaction();
                        meTrainer.setPrice_list(gson.toJson(price_list));
                        mAppContext.getSharedPreferences("PRICE",Context.MODE_PRIVATE).edit()
                                .putString("PRICE_LIST",gson.toJson(fakePriceMap)).apply();
                        realm.commitTransaction();
                    }
                }
            });
        }
    }

    // UPLOAD

    public void uploadMeProfile(File file, final GenericCallback callback) {
        // Delegates to UploadAPIManager with the token in memory. The callback is invoked from
        // there.
        UploadAPIManager.getInstance().uploadProfile(file, this.token, callback);
    }

    /**
     * The local Certificate is added as soon as the upload starts, without waiting for the
     * callback, so it stays even if the upload fails. meTrainer must be set. Each call creates a
     * certificate with a new random UUID, so repeated calls for one skill add more than one.
     */
    public void uploadSkillCert(Skill skill, File file, final GenericCallback callback) {
        UploadAPIManager.getInstance().uploadSkillCert(skill.getId(), file, this.token, callback);


        // add skill cert to list of certificates in local database
        realm.beginTransaction();
        Certificate cert = new Certificate();
        cert.setId(UUID.randomUUID().toString());
        cert.setSkill(skill);

        meTrainer.getSkillCerts().add(cert);
        realm.copyToRealmOrUpdate(meTrainer);
        realm.commitTransaction();
    }

    /**
     * Same local bookkeeping as uploadSkillCert. It starts the upload, then at once adds a new
     * Certificate with a random id for the skill to meTrainer and upserts the trainer.
     */
    public void uploadPriceData(Skill skill, Certificate certificate,GenericCallback callback){
        UploadAPIManager.getInstance().uploadPriceData(skill.getId(),certificate, this.token, callback);

        // add skill cert to list of certificates in local database
        realm.beginTransaction();
        Certificate cert = new Certificate();
        cert.setId(UUID.randomUUID().toString());
        cert.setSkill(skill);

        meTrainer.getSkillCerts().add(cert);
        realm.copyToRealmOrUpdate(meTrainer);
        realm.commitTransaction();

    }

    public void uploadMeVideo(File file, final GenericCallback callback) {
        UploadAPIManager.getInstance().uploadVideo(file, this.token, callback);
    }

    // GET


    public void refreshMe(final GenericCallback callback) {
        // GETs /me with the token and branches on the "resource" field. For a trainer or trainee
        // it re-saves the current token with the returned id and type, and upserts the parsed
        // object into Realm. It keeps the parsed object as the profile, not the managed copy that
        // copyToRealmOrUpdate returns, and fills the matching plain entity. Any other resource
        // value reports "Unknown resource type".
        getInstance().apiGetAndReturnJSONObject(ResourcePath.Me.getUrl(), new APIManager.APIResponse<JSONObject>() {
            @Override
            public void response(JSONObject meJson, Exception error) {
                if (error == null) {
                    // map JSON to me trainer
                    Log.d(TAG, "Success refreshing me: " + meJson);
                    String resource = meJson.optString("resource");
                    DebugLog.createLog(resource);
                    if ("trainer".equals(resource)) {
                        DebugLog.createLog("test trainer");
                        Log.d(TAG, "trainer resource");
                        // Uses gson, so TrainerDeserializer maps the JSON. The entity below is
                        // read from the same text with a fresh plain Gson.
                        Trainer trainer = gson.fromJson(meJson.toString(), new TypeToken<Trainer>() {
                        }.getType());
                        // Keeps the token already in memory but updates the persisted id and type
                        // to the server's answer.
                        saveTokenAndID(token, trainer.getId(), "trainer");
                        DebugLog.createLog(trainer.getId());
                        // update realm Trainer object
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(trainer);
                        realm.commitTransaction();
                        // save my trainer

                       meTrainer = trainer;
                       trainerEntity = new Gson().fromJson(meJson.toString(),new TypeToken<TrainerEntity>() {
                       }.getType());

                        if (callback != null) {
                            callback.success();
                        }
                    } else if ("trainee".equals(resource)) {

                        DebugLog.createLog("test trainee");
                        Log.d(TAG, "trainee resource");
                        Trainee trainee = gson.fromJson(meJson.toString(), new TypeToken<Trainee>() {
                        }.getType());
                        saveTokenAndID(token, trainee.getId(), "trainee");
                        // update realm trainee object
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(trainee);
                        realm.commitTransaction();
                        // save trainee
                        meTrainee = trainee;
                        traineeEntity = new Gson().fromJson(meJson.toString(),new TypeToken<TraineeEntity>() {
                        }.getType());
                        if (callback != null) {
                            callback.success();
                        }
                    } else {
                        if (callback != null) {
                            callback.error(new Exception("Unknown resource type"));
                        }
                    }
                } else {
                    Log.d(TAG, "Error refreshing me: " + error);

                    if (callback != null) {
                        callback.error(error);
                    }
                }
            }
        });
    }

    /**
     * Posts the sign-up form without an auth header and expects a plain-text body. "true" in any
     * letter case means success, and anything else is reported as SMS_SEND_ERROR. When the
     * server's error body has a message, the Exception carries that text. callback must not be
     * null.
     */
    public void trainees_sign_up(final String country, final String phone, final String password, String invite_code, final GenericCallback callback) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("country", country);
        // lang is zh or en, depending on the device language.
        map.put("lang", Utils.isLangZH() ?
                TrainerEntity.LangType.zh.name() : TrainerEntity.LangType.en.name());
        map.put("invite_code", invite_code);
        map.put("appType", "android");

        getInstance().apiPostFormAndReturnString(ResourcePath.TraineesSignUp.getUrl(), map, new APIManager.APIResponse<String>() {
            @Override
            public void response(String sign_up_string, Exception error) {
                DebugLog.createLog(sign_up_string);
                if (error != null) {
                    DebugLog.createLog(error + "1");
                    callback.error(error);
                    Log.d(TAG, "Error getting sign-up: " + error);
                } else {
                    if (sign_up_string.toUpperCase().equals("TRUE")) {
                        DebugLog.createLog(sign_up_string);
                        Log.d(TAG, "sign up success response: " + sign_up_string);
                        callback.success();
                    } else {

                        DebugLog.createLog(error + "3");
                        callback.error(new Exception("SMS_SEND_ERROR"));
                    }
                }
            }
        });
    }

    /**
     * Posts the SMS code without auth, and only a trainee resource succeeds. A Trainee holding
     * nothing but the returned id is upserted into Realm and becomes meTrainee.
     */
    public void confirmCode(String confirmCode, String phone, String country, final LoginCallback callback) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("country", country);
        map.put("code", confirmCode);

        getInstance().apiPostFormAndReturnJSONObject(ResourcePath.ConfirmCode.getUrl(), false, map, new APIManager.APIResponse<JSONObject>() {
            @Override
            public void response(JSONObject loginJSON, Exception error) {
                if (error != null) {
                    callback.error(error);
                    Log.d(TAG, "Error getting ConfirmCode: " + error);
                } else {
                    if (loginJSON.optString("resource").equals("trainee")) {
                        // map JSON to me trainee
                        token = loginJSON.optString("_id");
                        Log.d(TAG, "ConfirmCode success response");

                        Trainee trainee = new Trainee();
                        trainee.setId(loginJSON.optString("resource_id"));
                        saveTokenAndID(token, trainee.getId(), "trainee");

                        // update realm Trainee object
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(trainee);
                        realm.commitTransaction();
                        // save my trainee
                        meTrainee = trainee;
                        callback.loggedInTrainee();

                    } else {
                        callback.error(new Exception("unknow error"));
                    }

                }
            }
        });
    }

    /**
     * Posts the credentials without auth, and "resource" decides the role. The token comes from
     * "token", the profile is parsed with gson, and token, id and type are persisted. Neither
     * branch writes the profile to Realm, and only the trainer branch fills trainerEntity. Any
     * other resource value reports "unknow error".
     */
    public void login(String country, String phone, String password, final LoginCallback callback) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("country", country);
        map.put("appType", "android");

        getInstance().apiPostFormAndReturnJSONObject(ResourcePath.Login.getUrl(), false, map, new APIManager.APIResponse<JSONObject>() {
            @Override
            public void response(JSONObject loginJSON, Exception error) {
                if (error != null) {
                    callback.error(error);
                    Log.d(TAG, "Error getting login: " + error);
                } else {
                    if (loginJSON.optString("resource").equals("trainer")) {
                        // map JSON to me trainer
                        token = loginJSON.optString("token");
                        Log.d(TAG, "login success response");

                        Trainer trainer = gson.fromJson(loginJSON.toString(), new TypeToken<Trainer>() {
                        }.getType());
                        saveTokenAndID(token, trainer.getId(), "trainer");
                        meTrainer = trainer;
                        trainerEntity = new Gson().fromJson(loginJSON.toString(),new TypeToken<TrainerEntity>() {
                        }.getType());
                        callback.loggedInTrainer();
                    } else if (loginJSON.optString("resource").equals("trainee")) {
                        // map JSON to me trainee
                        token = loginJSON.optString("token");
                        Log.d(TAG, "login success response");

                        Trainee trainee = gson.fromJson(loginJSON.toString(), new TypeToken<Trainee>() {
                        }.getType());
                        saveTokenAndID(token, trainee.getId(), "trainee");
                        // save my trainee
                        meTrainee = trainee;

                        callback.loggedInTrainee();
                    } else {
                        callback.error(new Exception("unknow error"));
                    }

                }
            }
        });
    }

    /**
     * Posts phone and country without auth and passes the response's "message" to success. On
     * failure the Exception carries the server's message when there is one, and "error" otherwise.
     */
    public void forgotPassword(String country, String phone, final ForgotPasswordCallback callback) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("country", country);
        Log.d(TAG, "maps: " + map);

        getInstance().apiPostFormAndReturnJSONObject(ResourcePath.ForgotPassword.getUrl(), false, map, new APIManager.APIResponse<JSONObject>() {
            @Override
            public void response(JSONObject responseJSON, Exception error) {
                if (error != null) {
                    callback.error(error);
                    Log.d(TAG, "Error getting login: " + error);
                } else {
                    callback.success(responseJSON.optString("message"));
                }
            }
        });
    }

    /**
     * Checks local state first: with no trainee or no token it fails at once and sends nothing.
     * Otherwise it posts the map as form fields with the token. The reply only has to parse as a
     * JSON object, and its content is ignored.
     */
    public void creates_Booking(Map map, final GenericCallback callback) {
        if (meTrainee == null) {
            callback.error(new Exception("You are not logged in as a trainee!"));
        } else if (this.token == null) {
            callback.error(new Exception("No token"));
        } else {
            getInstance().apiPostFormAndReturnJSONObject(ResourcePath.Bookings.getUrl(), true, map, new APIResponse<JSONObject>() {
                @Override
                public void response(JSONObject returnData, Exception error) {
                    if (error != null) {
                        callback.error(error);
                        Log.d(TAG, "Error getting login: " + error);
                    } else {
                        callback.success();
                    }
                }
            });

        }

    }

    /**
     * Requires meTrainer. An empty array succeeds with an empty list and skips parsing. Otherwise
     * the bookings are parsed through BookingDeserializer, upserted in one transaction, and passed
     * on in a new ArrayList.
     */
    public void getMyBookingsAsTrainer(final ListCallback<Booking> callback) {
        if (meTrainer == null) {
            callback.error(new Exception("You are not logged in as a trainer!"));
        } else {
            getInstance().apiGetAndReturnJSONArray(ResourcePath.TrainerBookings.getUrl(), new APIManager.APIResponse<JSONArray>() {
                @Override
                public void response(JSONArray bookingsJson, Exception error) {
                    if (error == null) {

                        if (bookingsJson.length() > 0) {
                            // map JSON to list of Realm Booking objects
                            List<Booking> bookings = gson.fromJson(bookingsJson.toString(), new TypeToken<List<Booking>>() {
                            }.getType());
                            // save
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(bookings);
                            realm.commitTransaction();

                            callback.success(new ArrayList<>(bookings));
                        } else {
                            callback.success(new ArrayList<>());
                        }
                    } else {
                        Log.d(TAG, "Error getting bookings: " + error);
                        callback.error(error);
                    }
                }
            });
        }
    }

    /**
     * Same as getMyBookingsAsTrainer, but it requires meTrainee and reads /trainees/bookings.
     */
    public void getMyBookingsAsTrainee(final ListCallback<Booking> callback) {
        DebugLog.createLog();
        if (meTrainee == null) {
            callback.error(new Exception("You are not logged in as a trainee!"));
        } else {
            getInstance().apiGetAndReturnJSONArray(ResourcePath.TraineeBookings.getUrl(), new APIManager.APIResponse<JSONArray>() {
                @Override
                public void response(JSONArray bookingsJson, Exception error) {
                    if (error == null) {

                        if (bookingsJson.length() > 0) {
                            // map JSON to list of Realm Booking objects
                            List<Booking> bookings = gson.fromJson(bookingsJson.toString(), new TypeToken<List<Booking>>() {
                            }.getType());
                            // save
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(bookings);
                            realm.commitTransaction();

                            callback.success(new ArrayList<>(bookings));
                        } else {
                            callback.success(new ArrayList<>());
                        }
                    } else {
                        Log.d(TAG, "Error getting bookings: " + error);
                        callback.error(error);
                    }
                }
            });
        }
    }

    /**
     * Builds the query with Uri.Builder, which encodes each value. For example, siteType 2,
     * keyWord "gym", lat 22.3 and lon 114.1 give
     * teachingsite?siteType=2&keyWord=gym&latitude=22.3&longitude=114.1. lat and lon are unboxed,
     * so a null throws before any request. The sites are parsed but not stored in Realm.
     */
    public void getTeachingSite(final ListCallback<VenueLocation> callback, int siteType, String keyWord, Double lat, Double lon){
        String url = Uri.parse(ResourcePath.TraineeTeachingSite.getUrl() + "?")
                .buildUpon().appendQueryParameter("siteType", String.valueOf(siteType))
                .appendQueryParameter("keyWord", keyWord)
                .appendQueryParameter("latitude", Double.toString(lat))
                .appendQueryParameter("longitude", Double.toString(lon))
                .build().toString();
        DebugLog.createLog(url);
        getInstance().apiGetAndReturnJSONArray(url, new APIManager.APIResponse<JSONArray>() {
            @Override
            public void response(JSONArray sitesJson, Exception error) {
                boolean hasError = error != null;
                if(hasError){
                    callback.error(error);
                }else {
                    boolean hasData = sitesJson.length() > 0;
                    if (!hasData){
                        callback.success(new ArrayList<>());
                    }else{
                        List<VenueLocation> sites = gson.fromJson(sitesJson.toString(), new TypeToken<List<VenueLocation>>(){}.getType());
                        callback.success(sites);
                    }
                }
            }
        });
    }

    // WEB QUERIES

    private void apiGetAndReturnJSONObject(String url, final APIManager.APIResponse<JSONObject> apiResponse) {
        // Wraps a GET in a JsonObjectRequest. apiResponse receives either the parsed object or the
        // VolleyError, with the other argument null.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                apiResponse.response(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiResponse.response(null, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token used is the one
                // in memory at that moment, not at queue time.
                if(APIManager.this.token != null) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };

        addRequestToQueue(request);
    }

    /**
     * Array counterpart of apiGetAndReturnJSONObject, with the same optional token header.
     */
    private void apiGetAndReturnJSONArray(String url, final APIManager.APIResponse<JSONArray> apiResponse) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                apiResponse.response(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiResponse.response(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(APIManager.this.token != null) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };

        addRequestToQueue(request);
    }

    /**
     * Same as the two-argument form, except getParams returns the given map.
     */
    private void apiGetAndReturnJSONArray(String url,final HashMap<String, String> params, final APIManager.APIResponse<JSONArray> apiResponse) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                apiResponse.response(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiResponse.response(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(APIManager.this.token != null) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };


        addRequestToQueue(request);
    }

    /**
     * POSTs params as a UTF-8 form body and expects a JSON object back. A body that does not parse
     * reaches apiResponse as the JSONException.
     */
    private void apiPostFormAndReturnJSONObject(String url, final Boolean auth, final Map<String, String> params, final APIManager.APIResponse<JSONObject> apiResponse) {
        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        apiResponse.response(json, null);
                    } catch (JSONException e) {
                        apiResponse.response(null, e);
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Turns a server error into an Exception that carries the body's "message": a body
                // of {"message":"Wrong code"} gives Exception("Wrong code"). With no response,
                // networkResponse is null and the NullPointerException is caught here. A non-JSON
                // body or an empty message also falls through, so the caller gets
                // Exception("error") and never sees the VolleyError itself.
                try {
                    String data = new String(error.networkResponse.data);
                    final String message = new JSONObject(data).optString("message");
                    if(!message.isEmpty()){
                        apiResponse.response(null, new Exception(message));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
                apiResponse.response(null, new Exception("error"));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // When auth is true the header is always added, using whatever token is in memory
                // when the request is sent.
                if(auth) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };

        addRequestToQueue(request);
    }


    /**
     * PATCH counterpart of apiPostFormAndReturnJSONObject, except that failures pass on the raw
     * VolleyError after logging its messages, not the server's message.
     */
    private void apiPatchFormAndReturnJSONObject(String url, final Boolean auth, final Map<String, String> params, final APIManager.APIResponse<JSONObject> apiResponse) {
        DebugLog.createLog( "apiPatchFormAndReturnJSONObject " + params);
        final StringRequest request = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    apiResponse.response(json, null);
                } catch (JSONException e) {
                    apiResponse.response(null, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog(error.getMessage());
                DebugLog.createLog(error.getLocalizedMessage());
                apiResponse.response(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(auth) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };

        addRequestToQueue(request);
    }


    /**
     * Sends a PATCH whose body repeats the skills field once per id. The ids first become map
     * keys, so duplicates collapse and HashMap decides the order. For example, ["a","b","a"] gives
     * skills=a&skills=b& in some order.
     */
    private void apiPatchFormAndReturnJSONObject_by_skills(String url, final Boolean auth, final String[] params, final APIManager.APIResponse<JSONObject> apiResponse) {
        final StringRequest request = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    apiResponse.response(json, null);
                } catch (JSONException e) {
                    apiResponse.response(null, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiResponse.response(null, error);
            }
        })
        {

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String,String> skillParams = new HashMap<>();
                int size = params.length;
                for(int i = 0; i < size;i++ )
                skillParams.put(params[i], "skills");
                // With no ids the body is null rather than an empty string.
                return skillParams.size() > 0 ? encodeParameters(skillParams, getParamsEncoding()):null;
            }

            // writes each entry as value=key, so every pair goes out as skills=<id>
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                        encodedParams.append('&');
                    }
                    // The body keeps its trailing &. Bytes use the request's parameter encoding,
                    // which is UTF-8 unless overridden.
                    return encodedParams.toString().getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(auth) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };

        addRequestToQueue(request);
    }

    /**
     * Sends each list entry as its own price_list field, in list order and with duplicates kept.
     * For example, ["x","y"] gives price_list=x&price_list=y&. An empty list sends a null body.
     */
    private void apiPatchFormAndReturnJSONObject_by_Price_list(String url, final Boolean auth, final List<String> priceList, final APIManager.APIResponse<JSONObject> apiResponse) {
        final StringRequest request = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    apiResponse.response(json, null);
                } catch (JSONException e) {
                    apiResponse.response(null, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiResponse.response(null, error);
            }
        })
        {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return priceList.size() > 0 ? encodeParameters(priceList, getParamsEncoding()):null;
            }

            private byte[] encodeParameters(List<String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (int i =0,size = params.size(); i < size; i++) {
                        // The field name is fixed, so the server receives price_list repeated once
                        // per entry.
                        encodedParams.append(URLEncoder.encode("price_list", paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(params.get(i), paramsEncoding));
                        encodedParams.append('&');
                    }
                    Log.e("send data",encodedParams.toString());
                    return encodedParams.toString().getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(auth) {
                    headers.put("Authorization", APIManager.this.token);
                }
                return headers;
            }
        };

        addRequestToQueue(request);
    }

    // Realm queries

    public List<Skill> allSkills() {
        // Returns live RealmResults tied to this Realm's thread. They reflect later upserts, such
        // as a reseeding by loadSkills.
        return realm.where(Skill.class).findAll();
    }

    public List<Skill> allSkillsInCategory(String category) {
        return realm.where(Skill.class).equalTo("category", category).findAll();
    }

    public Skill skillWithId(String id) {
        // findFirst returns null when no skill has that id. The patch methods add the result to
        // their skill list as it is.
        return realm.where(Skill.class).equalTo("id", id).findFirst();
    }

    public Trainer getTrainerById(String id) {
        return realm.where(Trainer.class).equalTo("id", id).findFirst();
    }

    public Trainee getTraineeById(String id) {
        return realm.where(Trainee.class).equalTo("id", id).findFirst();
    }

    /**
     * Matches any of four status strings, and bookings with any other status are left out.
     */
    public List<Booking> getBookingByStatus(){
        return realm.where(Booking.class).equalTo("status_string", "completed")
                .or().equalTo("status_string", "inprogress")
                .or().equalTo("status_string", "pending")
                .or().equalTo("status_string", "confirmed")
                .findAll();
    }
    // load mock skills json into realm database

    private List<Skill> loadSkills() {
        // Seeds the Skill table from an asset each time the singleton is built. The zh_TW locale
        // reads its own file, and every other locale reads the default. If the asset cannot be
        // opened, it returns null and leaves Realm untouched. Otherwise the list is upserted by
        // primary key, replacing earlier rows with the same id.
        String fileName = "mock_skills.json";
        if (Locale.getDefault().toString().equals("zh_TW")) {
            fileName = "mock_skills_zh_TW.json";
        }

        InputStream stream = null;
        List<Skill> list = null;
        try {
            stream = mAppContext.getAssets().open(fileName);

        } catch (IOException e) {
            return list;
        }

        // The whole file is parsed before the transaction opens.
        JsonElement json = new JsonParser().parse(new InputStreamReader(stream));

        // map JSON file to list of skills and save them to Realm
            realm.beginTransaction();
            list = gson.fromJson(json, new TypeToken<List<Skill>>() {}.getType());
            realm.copyToRealmOrUpdate(list);
            realm.commitTransaction();

        return list;
    }

    // load mock trainer json into realm database

    private List<Trainer> loadTrainers() {
        // Same asset-to-Realm seeding as loadSkills, for mock_trainers.json and with no locale
        // variant.
        InputStream stream = null;
        List<Trainer> list = null;
        try {
            stream = mAppContext.getAssets().open("mock_trainers.json");
        } catch (IOException e) {
            return list;
        }
        JsonElement json = new JsonParser().parse(new InputStreamReader(stream));

            realm.beginTransaction();
            list = gson.fromJson(json, new TypeToken<List<Trainer>>() {}.getType());
            realm.copyToRealmOrUpdate(list);
            realm.commitTransaction();

        return list;
    }

    //
    // Login and token helpers
    //

    public void loadTokenAndID() {
        // Runs only while no token is in memory, so it never overwrites a live login. It restores
        // token, id and type from preferences and, for a known type, looks up the matching profile
        // in Realm. If no row has that id, the profile stays null even though isLogged returns
        // true.
        if (token == null) {
            SharedPreferences prefs = FitiApplication.getContext().getSharedPreferences(PREF_SHARED_PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            token = prefs.getString(PREF_TOKEN, null);
            userid = prefs.getString(PREF_ID, null);
            usertype = prefs.getString(PREF_TYPE, null);

            if (usertype != null && usertype.equals("trainer")) {
                meTrainer = realm.where(Trainer.class).equalTo("id", userid).findFirst();
            } else if (usertype != null && usertype.equals("trainee")) {
                meTrainee = realm.where(Trainee.class).equalTo("id", userid).findFirst();
            }
        }
    }

    /**
     * The memory fields change at once, while apply() writes the preferences asynchronously.
     * Passing null for a value to putString removes that key.
     */
    public void saveTokenAndID(String tokenNew, String id, String type) {
        userid = id;
        usertype = type;
        token = tokenNew;
        SharedPreferences prefs = FitiApplication.getContext().getSharedPreferences(PREF_SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_TOKEN, token).putString(PREF_ID, id).putString(PREF_TYPE, type).apply();
    }

    //
    // Bookings Helpers:
    //

    public void rateBooking(String booking_ID,Map<String,String> params, final GenericCallback callback){

        // PATCHes the params as a form to /bookings/:id/rate, with the token if there is one. Any
        // success response counts and its body is ignored. The anonymous request captures params,
        // so the map should not change before Volley builds the body.
        Log.d(TAG, "updateBooking - params: " + params);

        final String url = ResourcePath.RateBooking.getUrl().replace(":id", booking_ID);
        StringRequest request = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.success();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.error(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if(APIManager.this.token != null) {
                    headers.put("Authorization",APIManager.this.token);
                }
                return headers;
            }
        };
        addRequestToQueue(request);

    }


    /**
     * A null booking fails at once with a VolleyError. Otherwise the form params are PATCHed to
     * /bookings/:id. Success ignores the body and leaves the Booking in Realm unchanged.
     */
    public void updateBooking(Booking booking, Map<String,String> params, final GenericCallback callback) {
        if (booking == null) {
            callback.error(new VolleyError("no booking"));
        } else {

            final String url = ResourcePath.PatchBooking.getUrl().replace(":id", booking.getId());
            StringRequest request = new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.success();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.error(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    if(APIManager.this.token != null) {
                        headers.put("Authorization", APIManager.this.token);
                    }
                    return headers;
                }
            };
            addRequestToQueue(request);
        }
    }

    /**
     * GETs the single booking from the PatchBooking path and returns the object parsed through
     * BookingDeserializer. The result is not written to Realm.
     */
    public void getBookingById(String booking_id,final BookingCallback callback){

        final String url = ResourcePath.PatchBooking.getUrl().replace(":id", booking_id);

        getInstance().apiGetAndReturnJSONObject(url, new APIManager.APIResponse<JSONObject>() {
            @Override
            public void response(JSONObject response, Exception error) {
                if (error != null) {
                    callback.error(error);
                    Log.d(TAG, "Error getting sign-up: " + error);
                } else {
                    Log.d(TAG, "get Booking  success response: " + response.toString());
                    Booking booking = gson.fromJson(response.toString(),Booking.class);
                    realm.beginTransaction();
                    Booking booking1 = realm.where(Booking.class).equalTo("id",booking_id).findFirst();
                    realm.commitTransaction();
                    callback.success(booking);
                }

            }
        });
    }

    /**
     * Carries either the result or the error. The helpers in this class always pass null for the
     * other one.
     */
    public interface APIResponse<T> {
        void response(T result, Exception error);
    }

    /**
     * POSTs a form with no Authorization header and hands back the raw body. Unlike the JSONObject
     * variant, failures without a usable message pass on the VolleyError itself.
     */
    private void apiPostFormAndReturnString(String url, final Map<String, String> params, final APIResponse<String> apiResponse) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.createLog(response);

                apiResponse.response(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors without a server response (e.g. timeouts) carry no body
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String data = new String(error.networkResponse.data);
                    DebugLog.createLog(data);
                    try {
                        final String message = new JSONObject(data).optString("message");
                        if(!message.isEmpty()){
                            apiResponse.response(null, new Exception(message));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                apiResponse.response(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        addRequestToQueue(request);
    }
    public boolean isNeedRefreshNavigation() {
        return isNeedRefreshNavigation;
    }

    public void setNeedRefreshNavigation(boolean needRefreshNavigation) {
        this.isNeedRefreshNavigation = needRefreshNavigation;
    }

    public boolean isCloseAllTrainerDataActivity() {
        return isCloseAllTrainerDataActivity;
    }

    public void setCloseAllTrainerDataActivity(boolean closeAllTrainerDataActivity) {
        isCloseAllTrainerDataActivity = closeAllTrainerDataActivity;
    }

    // REQUEST
    public interface ConnectListenerBase {
    }

    /**
     * Listener that factoryErrorResponse expects for the PatchTrainer type.
     */
    public interface PatchTrainerListener extends ConnectListenerBase {
        void onPatchTrainerError(String message);
        void onPatchTrainerSuccess();
    }

    /**
     * Builds a JSONObject listener that dispatches on the endpoint type. Only PatchTrainer
     * triggers an action, and every other type ignores the response.
     */
    public Response.Listener factorySuccessResponse(final ResourcePath type, final ConnectListenerBase listener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                switch (type) {
                    case PatchTrainer:
                        patchTrainerSuccess(response, listener);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * For PatchTrainer the listener must implement PatchTrainerListener, or the cast throws
     * ClassCastException. The listener is told of the error with an empty message.
     */
    public Response.ErrorListener factoryErrorResponse(final ResourcePath type, final ConnectListenerBase listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                switch (type) {
                    case PatchTrainer:
                        ((PatchTrainerListener) listener).onPatchTrainerError("");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void patchTrainerSuccess(JSONObject response, ConnectListenerBase listener) {
    }

    /**
     * Converts entity bookings to Realm Booking objects by a JSON round trip: plainGson writes the
     * entities, then gson reads them back through BookingDeserializer. Nothing is stored.
     */
    public List<Booking> generateBookingList(List<? extends BookingEntity> list){
        String json = getPlainGson().toJson(list);
        DebugLog.createLog(json);
        return gson.fromJson(json, new TypeToken<List<Booking>>() {
        }.getType());
    }

    /**
     * GETs gifts near the map point, with latitude and longitude as encoded query values and no
     * token header. The listeners receive a List of MapGameEntity.
     */
    public void getGiftsList(LatLng latlng, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<List<MapGameEntity>>() { }.getType();
        String url = Uri.parse("http://www.app-server.example:7777/api/trainees/gifts?")
                .buildUpon().appendQueryParameter("latitude", Double.toString(latlng.getLatitude()))
                .appendQueryParameter("longitude", Double.toString(latlng.getLongitude()))
                .build().toString();
        DebugLog.createLog(url);
        GsonRequest<List<MapGameEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Fetches the skill list. When the response is non-null, it is re-serialized with plainGson
     * and stored under SKILLS_LIST through FitiDataUtils.
     */
    public void getSkills(Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<List<SkillEntity>>(){}.getType();
        String url = "http://www.app-server.example:7777/api/appdata/skills";
        GsonRequest<List<SkillEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, new Response.Listener<List<SkillEntity>>() {
            @Override
            public void onResponse(List<SkillEntity> response) {
                if(response != null){
                    FitiDataUtils.saveSkillsData(FitiDataUtils.UserType.SKILLS_LIST, getPlainGson().toJson(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        addRequestToQueue(request);
    }

    /**
     * Splits the app data into its zh_CN, zh_TW and en parts and saves each as its own JSON
     * string.
     */
    public void getAppData(Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<AppDataEntity>(){}.getType();
        String url = "http://www.app-server.example:7777/api/appdata";
        GsonRequest<AppDataEntity> request = new GsonRequest<>(Request.Method.GET, url, type, new Response.Listener<AppDataEntity>() {
            @Override
            public void onResponse(AppDataEntity response) {
                if(response != null){
                    FitiDataUtils.saveAppData(FitiDataUtils.UserType.ZH_CN_DATA, getPlainGson().toJson(response.getZh_CN()));
                    FitiDataUtils.saveAppData(FitiDataUtils.UserType.ZH_TW_DATA, getPlainGson().toJson(response.getZh_TW()));
                    FitiDataUtils.saveAppData(FitiDataUtils.UserType.EN_DATA, getPlainGson().toJson(response.getEn()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog(error.getLocalizedMessage());
            }
        });
        addRequestToQueue(request);
    }



    /**
     * GsonRequest form of the trainee bookings call. The token header is added explicitly, and the
     * results go straight to the caller's listeners rather than into Realm.
     */
    public void getMyBookingsAsTrainee(Response.Listener success, Response.ErrorListener error) {

        Type type = new TypeToken<List<TraineeBookingEntity>>() { }.getType();

        String url = ResourcePath.TraineeBookings.getUrl();
        DebugLog.createLog(url);
        GsonRequest<List<TraineeBookingEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Builds the trainer query. For example, lat 22.3, lon 114.1, sort distance, levelType 1 and
     * pageIndex 0 end in
     * latitude=22.3&longitude=114.1&sortType=distance&level_type=1&pageIndex=0&account_type=. For
     * enterprise trainees the last parameter becomes account_type=enterprises.
     */
    public void getTrainers(Double lat, Double lon, String levelType, final String sort,
                            final String pageIndex, final Response.Listener success, Response.ErrorListener error){
        sort.equals(TraineeHomeFragmentPresenter.TabType.rank.name());
        String url = Uri.parse(ResourcePath.GetTrainers.getUrl() + "?")
                .buildUpon().appendQueryParameter("latitude", Double.toString(lat))
                .appendQueryParameter("longitude", Double.toString(lon))
                .appendQueryParameter("sortType", sort)
                .appendQueryParameter("level_type", levelType)
                .appendQueryParameter("pageIndex", pageIndex)
                .appendQueryParameter("account_type", "")
                .build().toString();


        // account_type is the last, empty parameter, so appending fills in its value
        if(traineeEntity != null && traineeEntity.getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())){
            url += TraineeEntity.AccountType.enterprises.name();
        }

        DebugLog.createLog(url);

       Type type = new TypeToken<List<TrainerEntity>>() { }.getType();
        // For a non-null list, the trainers are re-read through gson as Trainer objects and
        // upserted, and mTrainerList is replaced before success is called. A null response reaches
        // neither the caches nor success, and errors go straight to the caller's listener.
        GsonRequest<List<TrainerEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                if(response != null){
                    String json = getPlainGson().toJson(response);
                    List<Trainer> trainers = gson.fromJson(json, new TypeToken<List<Trainer>>() {}.getType());
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(trainers);
                    realm.commitTransaction();
                    mTrainerList = response;
                    // Only page "0" of the distance sort refreshes the first-page cache. Later
                    // pages and other sort orders leave it alone.
                    if(pageIndex.equals("0")){
                        if(sort.equals(TraineeHomeFragmentPresenter.TabType.distance.name())){
                            setStorageFirstPageTrainerList(response);
                        }
                    }
                    success.onResponse(response);
                }
            }
        }, error);
        addRequestToQueue(request);
    }

    /**
     * The URL id comes from the cached trainerEntity field, not from the trainer argument.
     * trainerEntity must therefore be set, by login or refreshMe, or get_id throws. Null listeners
     * are replaced by the logging defaults defined near the end of the class.
     */
    public void patchUpdateTrainer(TrainerEntity trainer, Response.Listener success, Response.ErrorListener errorListener) {
        String json = plainGson.toJson(trainer);
        DebugLog.createLog(json);
        String url = ResourcePath.PatchTrainer.getUrl().replace(":id", trainerEntity.get_id());
        Response.Listener successOrDefault = success == null ? createSuccessListener() : success;
        Response.ErrorListener errorOrDefault = errorListener == null ? createErrorListener() : errorListener;
        GsonRequest<TrainerEntity> request = new GsonRequest<>(Request.Method.PATCH, url, json, TrainerEntity.class,
                successOrDefault, errorOrDefault);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Posts the coupon as JSON with no token header, and the reply is read as an ErrorEntity.
     */
    public void postCouponsExchange(CouponEntity entity, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<ErrorEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/coupons/exchange";
        GsonRequest<ErrorEntity> request = new GsonRequest<>(Request.Method.POST, url, json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * The id comes from getTraineeEntity(), so traineeEntity should first be set by refreshMe or
     * setTraineeEntity.
     */
    public void patchTrainee(TraineeEntity trainee, Response.Listener success, Response.ErrorListener errorListener) {

        String json = plainGson.toJson(trainee);
        DebugLog.createLog(json);
        String url = ResourcePath.PatchTrainee.getUrl().replace(":id", getTraineeEntity().get_id());
        GsonRequest<TraineeEntity> request = new GsonRequest<>(Request.Method.PATCH, url, json, TraineeEntity.class,
                success, errorListener);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * entity is already JSON and is sent unchanged. The path ends with the saved user id.
     */
    public void patchTrainerSchedule(String entity, Response.Listener success, Response.ErrorListener error){
        String url = "http://www.app-server.example:7777/api/trainers/myschedule/" + getUserid();
        DebugLog.createLog(url + "\n" + entity);
        GsonRequest<TrainerEntity> request = new GsonRequest<>(Request.Method.PATCH, url, entity, TrainerEntity.class, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * trainerId is concatenated into the query without URL encoding, and no token header is sent.
     */
    public void getTrainerBookings(String trainerId, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<List<TrainerBookingEntity>>(){}.getType();
        String url = ResourcePath.TrainerBookings.getUrl() + "?trainerId=" + trainerId;
        DebugLog.createLog(url);
        GsonRequest<List<TrainerBookingEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error );
        addRequestToQueue(request);
    }

    /**
     * trainerId and date go into the URL as given, without encoding.
     */
    public void getTrainerTeachSchedule(String trainerId, String date, Response.Listener success, Response.ErrorListener error) {
        String url = "http://www.app-server.example:7777/api/trainers/teachschedule/" + trainerId + "?date=" + date;
        DebugLog.createLog(url);
        GsonRequest<TrainerEntity> request = new GsonRequest<>(Request.Method.GET, url, TrainerEntity.class, success, error);
        addRequestToQueue(request);
    }

    /**
     * Uses the saved user id. Before login that id is null, and string concatenation then gives a
     * path ending in "null".
     */
    public void getInviteCode(Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<InviteCodeEntity>(){}.getType();
        String url = "http://www.app-server.example:7777/api/invitecode/" + getUserid();
        DebugLog.createLog(url);
        GsonRequest<InviteCodeEntity> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    public void requestGroupsBanners(Response.Listener success, Response.ErrorListener error) {
        Type type = new TypeToken<List<GroupBannersEntity>>() { }.getType();
        String url = ResourcePath.GroupsBanners.getUrl();
        GsonRequest<List<GroupBannersEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Derives the URL from the group banners path by replacing every "groups" with "events", which
     * gives /events/banners.
     */
    public void requestAppHomeBanners(Response.Listener success, Response.ErrorListener error) {
        Type type = new TypeToken<List<GroupBannersEntity>>() { }.getType();
        String url = ResourcePath.GroupsBanners.getUrl();
        url = url.replace("groups","events");
        DebugLog.createLog(url);
        GsonRequest<List<GroupBannersEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * For the nearby tab, the current latitude and longitude are appended when a location is
     * known. Without one, the request goes out with only page and user_id.
     */
    public void getGroupsList(String pageText, String userId, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<List<GroupsEntity>>() { }.getType();
        String url = Uri.parse("http://www.app-server.example:7777/api/groups/list?").buildUpon()
                .appendQueryParameter("page", pageText)
                .appendQueryParameter("user_id", userId)
                .build().toString();

        if(GroupPresenter.TabType.getTabType(pageText) == GroupPresenter.TabType.nearby){
            LatLng currentLocation = AppLocationManager.getInstance().getCurrentLocation();
            if(currentLocation != null){
                // Uri.Builder appends to the existing query with &, so page and user_id stay in
                // place.
                url = Uri.parse(url).buildUpon().appendQueryParameter("latitude", Double.toString(currentLocation.getLatitude()))
                        .appendQueryParameter("longitude", Double.toString(currentLocation.getLongitude())).build().toString();
            }
        }

        DebugLog.createLog(url);
        GsonRequest<List<GroupsEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Same as getGroupsList, but for /events/list, parsed into ActivitiesEntity.
     */
    public void getEventsList(String pageText, String userId, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<List<ActivitiesEntity>>() { }.getType();
        String url = Uri.parse("http://www.app-server.example:7777/api/events/list?").buildUpon()
                .appendQueryParameter("page", pageText)
                .appendQueryParameter("user_id", userId)
                .build().toString();


        if(GroupPresenter.TabType.getTabType(pageText) == GroupPresenter.TabType.nearby){
            LatLng currentLocation = AppLocationManager.getInstance().getCurrentLocation();
            if(currentLocation != null){
                url = Uri.parse(url).buildUpon().appendQueryParameter("latitude", Double.toString(currentLocation.getLatitude()))
                        .appendQueryParameter("longitude", Double.toString(currentLocation.getLongitude())).build().toString();
            }
        }

        DebugLog.createLog(url);
        GsonRequest<List<ActivitiesEntity>> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * group_id is appended to the path as given.
     */
    public void getGroupDetail(String group_id,Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<GroupsEntity>() { }.getType();
        String url ="http://www.app-server.example:7777/api/groups/" + group_id;
        DebugLog.createLog(url);
        GsonRequest<GroupsEntity> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    public void getEventDetail(String event_id,Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<ActivitiesEntity>(){}.getType();
        String url = "http://www.app-server.example:7777/api/events/" + event_id;
        DebugLog.createLog(url);
        GsonRequest<ActivitiesEntity> request = new GsonRequest<>(Request.Method.GET, url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Posts the booking JSON with the token to /newbookings, the same endpoint that
     * creates_Booking sends a form to.
     */
    public void postCreateBooking(CreateBookingEntity entity, final Response.Listener success, final Response.ErrorListener errorListener) {
        Type type = new TypeToken<CreateBookingEntity>(){}.getType();
        String json = plainGson.toJson(entity);

        String url = ResourcePath.Bookings.getUrl();
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<CreateBookingEntity> request = new GsonRequest<>(Request.Method.POST, url, json, type, success, errorListener);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Posts the group JSON to /groups/list without a token header.
     */
    public void postGroupJoin(GroupsEntity entity, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<GroupsEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/groups/list";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<GroupsEntity> request = new GsonRequest<>(Request.Method.POST, url,
                json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Posts the track JSON to the same /groups/list path as postGroupJoin, also without a token
     * header.
     */
    public void postTrackAdd(TrackEntity entity, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<TrackEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/groups/list";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<TrackEntity> request = new GsonRequest<>(Request.Method.POST, url,
                json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Posts the event JSON to /events/list without a token header.
     */
    public void postEventJoin(ActivitiesEntity entity, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<ActivitiesEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/events/list";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<GroupsEntity> request = new GsonRequest<>(Request.Method.POST, url,
                json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Creation goes through UploadAPIManager with the token in memory, and the callback is invoked
     * from there.
     */
    public void postGroupCreate(GroupsEntity entity, GenericCallback callback) {
        UploadAPIManager.getInstance().uploadGroup(entity, this.token, callback);

    }

    /**
     * PATCHes the group's JSON to /groups/ followed by its id, with the token. Plain Gson omits
     * null fields, so fields left unset are not sent.
     */
    public void patchGroupUpdate(GroupsEntity entity, Response.Listener success, Response.ErrorListener error) {

        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/groups/" + entity.get_id();
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<GroupsEntity> request = new GsonRequest<>(Request.Method.PATCH, url,
                json, GroupsEntity.class, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Same as patchGroupUpdate, but for /events/ followed by the event id.
     */
    public void patchEventUpdate(ActivitiesEntity entity, Response.Listener success, Response.ErrorListener error) {

        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/events/" + entity.get_id();
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<ActivitiesEntity> request = new GsonRequest<>(Request.Method.PATCH, url,
                json, ActivitiesEntity.class, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    public void postGroupTrackCreate(TrackEntity track, GenericCallback callback) {

        UploadAPIManager.getInstance().uploadTrack(track, this.token, callback);
    }

    public void postEventCreate(ActivitiesEntity event, GenericCallback callback) {
        UploadAPIManager.getInstance().uploadEvent(event,this.token,callback);
    }

    /**
     * Both icon uploads use one UploadAPIManager call, told apart by the "group" or "event"
     * argument.
     */
    public void postUploadGroupIcon(String id, File file, GenericCallback callback){
        UploadAPIManager.getInstance().uploadIconTheGroupOrEvent("group", id, file, this.token, callback);
    }

    public void postUploadEventIcon(String id, File file, GenericCallback callback){
        UploadAPIManager.getInstance().uploadIconTheGroupOrEvent("event", id, file, this.token, callback);
    }

    /**
     * index and fileList are passed through to UploadAPIManager together with the token.
     */
    public void postUploadTrainerPhoto(int index, List<File> fileList, GenericCallback callback) {
        UploadAPIManager.getInstance().uploadPhoto(index, fileList, this.token, callback);
    }

    public void postUploadRegisterResume(String id, File file, GenericCallback callback) {
        UploadAPIManager.getInstance().uploadResume(id, file, this.token, callback);
    }

    /**
     * Posts the TrainerEntity's JSON to /trainees/signup with no token, and the reply is read as a
     * TraineeEntity.
     */
    public void postTraineeSignUp(TrainerEntity trainer, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<TraineeEntity>() { }.getType();
        String json = plainGson.toJson(trainer);
        String url = ResourcePath.TraineesSignUp.getUrl() + "/signup";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<TraineeEntity> request = new GsonRequest<>(Request.Method.POST, url, json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Posts to the trainers sign-up endpoint, and this reply is also read as a TraineeEntity.
     */
    public void postTrainerSignup(TrainerEntity entity, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<TraineeEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/trainers/signup";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<TraineeEntity> request = new GsonRequest<>(Request.Method.POST, url, json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Posts the entity to the trainers verify endpoint with no token, and the reply is read as a
     * TrainerEntity.
     */
    public void postVerifyCode(TrainerEntity entity, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<TrainerEntity>() { }.getType();
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/trainers/verify";
        DebugLog.createLog(url + "\n" + json);
        GsonRequest<TrainerEntity> request = new GsonRequest<>(Request.Method.POST,
                url, json, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * key is appended to the query without URL encoding.
     */
    public void getSearchTrainers(String key, Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<List<TrainerEntity>>() { }.getType();
        String url = "http://www.app-server.example:7777/api/trainers/search?key=" + key;
        DebugLog.createLog(url);
        GsonRequest<List<TrainerEntity>> request = new GsonRequest<>(Request.Method.GET,
                url, type, success, error);
        addRequestToQueue(request);
    }

    /**
     * The URL takes the id first. _id is then set to null so plainGson, which skips null fields,
     * leaves it out of the body. This changes the caller's entity.
     */
    public void patchBookingUpdate(BookingEntity entity, Response.Listener success, Response.ErrorListener error) {

        String url = APIManager.ResourcePath.PatchBooking.getUrl().replace(":id", entity.get_id());
        entity.set_id(null);
        String json = this.plainGson.toJson(entity);
        DebugLog.createLog(url + "\n" + json);

        GsonRequest<BookingEntity> request = new GsonRequest<>(Request.Method.PATCH,
                url, json, BookingEntity.class, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Same request as the GsonRequest overload of getMyBookingsAsTrainee.
     */
    public void getTraineeBookings(Response.Listener success, Response.ErrorListener error){
        Type type = new TypeToken<List<TraineeBookingEntity>>(){}.getType();
        String url = ResourcePath.TraineeBookings.getUrl();
        DebugLog.createLog(url);
        GsonRequest<List<TraineeBookingEntity>> request = new GsonRequest<>(Request.Method.GET,
                url, type, success, error);
        request.addHeader("Authorization", token);
        addRequestToQueue(request);
    }

    /**
     * Sets trainerId on the caller's entity from the saved user id before serializing it. No token
     * header is sent.
     */
    public void postTrainerRegister(RegisterEntity entity, Response.Listener success, Response.ErrorListener error){

        Type type = new TypeToken<RegisterEntity>() { }.getType();

        entity.setTrainerId(getUserid());
        String json = plainGson.toJson(entity);
        String url = "http://www.app-server.example:7777/api/trainers/register";
        DebugLog.createLog(url + "\n" + json);

        GsonRequest<RegisterEntity> request = new GsonRequest<>(Request.Method.POST, url, json,
                type, success, error);
        addRequestToQueue(request);
    }

    /**
     * Exchanges an authorization code at an external OAuth2 access_token endpoint and parses the
     * reply into WeixinDataEntity. code is appended without encoding.
     */
    public void getOpenId(String code, Response.Listener success, Response.ErrorListener error){
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                +code +"&grant_type=authorization_code";

        GsonRequest<WeixinDataEntity> request = new GsonRequest<>(Request.Method.GET,
                url, WeixinDataEntity.class, success, error);
        addRequestToQueue(request);
    }
    // CALLBACK TEST
    
    private Response.ErrorListener createErrorListener() {
        // Default error listener for patchUpdateTrainer, which logs the message when there is one.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getMessage() != null){
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }
    
    private Response.Listener createSuccessListener() {
        // Default success listener for patchUpdateTrainer, which logs the returned trainer as
        // JSON.
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                DebugLog.createLog(plainGson.toJson(response));
            }
        };
    }
    
    private void test() {
        DebugLog.createLog();
        Type type = new TypeToken<TrainerEntity>() {}.getType();
        String url = "https://";
        DebugLog.createLog(url);
        GsonRequest<TrainerEntity> request = new GsonRequest<TrainerEntity>(Request.Method.GET, url, type, new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                DebugLog.createLog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog();
            }
        });
        addRequestToQueue(request);
    }
    
    /**
     * Copies selected fields from trainer into the cached entity. The keys come from plainGson's
     * JSON, which omits null fields, so only fields set on trainer are visited. Of those, only
     * price_list and skills_total_user_list are copied. With no entity cached, getTrainerEntity
     * returns a stand-alone instance and the copies are lost.
     */
    private void updateTrainerEntity(TrainerEntity trainer) {
        try {
            JSONObject trainerJson = new JSONObject(plainGson.toJson(trainer));
            Iterator iterator = trainerJson.keys();
            while(iterator.hasNext()) {
                String key = "" + iterator.next();
                TrainerEntity.Trainer field = TrainerEntity.Trainer.getTrainer(key);
                switch (field) {
                    case price_list:
                        getTrainerEntity().setPrice_list(trainer.getPrice_list());
                        break;
                    case skills_total_user_list:
                        getTrainerEntity().setSkills_total_user_list(trainer.getSkills_total_user_list());
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
