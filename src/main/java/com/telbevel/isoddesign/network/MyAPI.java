/*
 * Static client for the store's HTTP API. Each public request method checks for a saved login,
 * builds a URL from one of the format constants and queues a Volley string request. It then parses
 * the JSON reply with Gson and reports through the caller's I_MyAPI callback. The saved
 * LoginResponse, loaded lazily by userInf(), supplies the store ID and the authToken header; login
 * and profile updates refresh it and then fire OnUpdateUserInf. Every method that queues a Volley
 * request first calls setContextAndRequestQueue(), so all requests share one queue and one tag
 * that cancelRequest() can drop together. Network failures all become the same localized
 * network_problem message.
 */
package com.telbevel.isoddesign.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.activities.MainActivity;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IOnCallBack;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.models.DesignModel;
import com.telbevel.isoddesign.models.DeviceModel;
import com.telbevel.isoddesign.models.Images;
import com.telbevel.isoddesign.models.LoginResponse;
import com.telbevel.isoddesign.models.MatDetailModel;
import com.telbevel.isoddesign.models.MatStatusReSubmitModel;
import com.telbevel.isoddesign.models.RequestedDesignModel;
import com.telbevel.isoddesign.models.RequestedDesignsListModel;
import com.telbevel.isoddesign.models.RequestedDeviceCount;
import com.telbevel.isoddesign.models.RequestedDeviceModel;
import com.telbevel.isoddesign.models.RequestedDevicesListModel;
import com.telbevel.isoddesign.models.UserModel;
import com.telbevel.isoddesign.models.response.DevicesResponse;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.models.response.ResponseModel;
import com.telbevel.isoddesign.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class holds one process-wide session: one queue, one cached login
 * and one language.
 */
public class MyAPI {
    /**
     * Application context, reassigned on every setContextAndRequestQueue() call and used both to
     * build the queue and to look up the error string resource.
     */
    private static Context context;

    /**
     * Created on the first request and reused after that; it stays null until then, and
     * cancelRequest() allows for that.
     */
    private static RequestQueue queue;

    /**
     * Language code appended as &lang= to every URL built by formatWithURLEncoded; it is "en"
     * until setCurrentLanguage changes it.
     */
    private static String currentLang = "en";

    public static final String liveServer = "https://admin.live.example/api/";
    public static final String stagingServer = "https://admin.staging.example/api/";
    // The setting isod.api.url points the app at another server, such as the stand-in in stubs/.
    public static final String BASE_URL = System.getProperty("isod.api.url", "https://admin.store.example/api/");
    /**
     * Each %s is filled in argument order by formatWithURLEncoded, so callers must pass values in
     * the order the placeholders appear: here the store ID, then the push token.
     */
    public static final String LOGIN = BASE_URL + "login?storeID=%s&deviceType=1&deviceToken=%s";
    public static final String DEVICES = BASE_URL + "devices?storeID=%s&search=%s";
    public static final String LOGOUT = BASE_URL + "logout?storeID=%s&deviceType=1&deviceToken=%s";
    public static final String GET_PROFILE = BASE_URL + "profile?storeID=%s";
    /**
     * Profile fields travel in the query string, each URL-encoded first, so spaces and symbols
     * such as @ in an email arrive intact.
     */
    public static final String UPDATE_PROFILE = BASE_URL + "updateProfile?storeID=%s&nickName=%s&email=%s&mobile=%s&callingCode=%s";
    public static final String DESIGNS = BASE_URL + "designs?modelID=%s";
    public static final String MODEL_REQUEST = BASE_URL + "modelRequest?storeID=%s&deviceType=%s&brand=%s&model=%s&message=%s&images=%s";
    public static final String UPLOAD_FILE = BASE_URL + "imageUpload";
    public static final String REQUEST_MAT = BASE_URL + "requestMat?storeID=%s&storeAddress=%s&postCode=%s&lat=%s&lng=%s&laptopSize=%s";
    /**
     * Same endpoint as REQUEST_MAT with a matID slot added; requestMat picks this one when it is
     * given a mat ID.
     */
    public static final String RESUBMIT_MAT = BASE_URL + "requestMat?storeID=%s&matID=%s&storeAddress=%s&postCode=%s&lat=%s&lng=%s&laptopSize=%s";
    public static final String MAT_STATUS = BASE_URL + "matStatus?storeID=%s";
    /**
     * Shares the requestMat path with the two constants above, but matDetail sends it as a GET to
     * read one mat's details.
     */
    public static final String MAT_DETAIL = BASE_URL + "requestMat?storeID=%s&matID=%s";
    public static final String GET_REQUESTED_DEVICES_COUNT = BASE_URL + "requestDevicesCount?storeID=%s";
    public static final String REQUESTED_DEVICES_LIST = BASE_URL + "myModelRequest?storeID=%s";
    public static final String REQUESTED_DEVICE_DETAIL = BASE_URL + "getModelDetail?storeID=%s&modelRequestID=%s";
    public static final String DESIGN_PATTERN_FEEDBACK = BASE_URL + "designPatternFeedback?storeID=%s&modelRequestID=%s&feedback=%s&imageID=%s";
    public static final String DESIGN_REQUEST_POST = BASE_URL + "designRequest?modelID=%s&designID=%s&message=%s&images=%s";
    /**
     * Ends with ? so the &storeID= and &lang= that formatWithURLEncoded appends form the query
     * string; it has no placeholders and is formatted with no arguments.
     */
    public static final String DESIGN_REQUEST_GET_LIST = BASE_URL + "designRequest?";
    /**
     * The design request ID goes in the URL path rather than in the query.
     */
    public static final String DESIGN_REQUEST_GET = BASE_URL + "designRequest/%s?";
    public static final String DESIGN_REQUEST_UPDATE = BASE_URL + "designRequest?id=%s&message=%s&images=%s";
    public static final String MODEL_UPDATE = BASE_URL + "updateModelRequest?modelRequestID=%s&storeID=%s&deviceType=%s&brand=%s&model=%s&message=%s&images=%s";

    /**
     * Listener fired after a successful login and after a profile update changes the cached user
     * fields; it may be null, and both call sites check for that.
     */
    public static IOnCallBack OnUpdateUserInf;

    /**
     * In-memory copy of the saved login; it is null until userInf() loads it or a login succeeds,
     * and logout() resets it.
     */
    private static LoginResponse loginResponse;

    /**
     * One Gson instance shared by every response parser; each parse passes a TypeToken so the
     * generic payload type of ResponseModel survives erasure.
     */
    private static Gson gson = new Gson();

    /**
     * Called at the top of each request method: the context is refreshed every time, but the queue
     * is built only once, so every request shares it.
     */
    private static void setContextAndRequestQueue() {
        MyAPI.context = ZaggApplication.getAppContext();

        if (MyAPI.queue == null) {
            MyAPI.queue = Volley.newRequestQueue(context);
        }
    }

    // Appends the store ID (when logged in) and language, then fills the URL-encoded arguments in.
    private static String formatWithURLEncoded(String format, String... args) {
        LoginResponse userInfo = userInf();

        if (userInfo != null) {
            format = format + "&storeID=" + userInfo.storeID;
        }

        format = format + "&lang=" + currentLang;

        // Encoded copies go into a new array, leaving the caller's arguments untouched; for
        // example "a b&c" becomes "a+b%26c", so an & inside a value cannot start a new query
        // parameter.
        String[] keys = new String[args.length];

        int count = 0;

        // If encoding throws, the loop stops and the slots not yet filled stay null, which
        // String.format writes as the text null.
        try {
            for (String key : args) {
                keys[count] = URLEncoder.encode(key, "utf-8");
                count++;
            }
        } catch (Exception e) {
        }

        // Worked example: MAT_DETAIL with "42" and "7", a saved store ID S and language en gives
        // ...requestMat?storeID=42&matID=7&storeID=S&lang=en. The Object[] cast makes the array
        // itself the varargs list, so each element fills one placeholder.
        return String.format(format, (Object[]) keys);
    }

    /**
     * Builds an authenticated GET. The URL already carries every parameter, and the headers are
     * read when Volley sends the request, so a saved login must still exist at that moment.
     */
    private static StringRequest stringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                // userInf() must be non-null here; the token comes from whatever login is cached
                // when the request goes out.
                params.put("authToken", MyAPI.userInf().authToken);

                return params;
            }


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Defers to Volley's default, so no form fields are added and the request carries
                // its data only in the URL.
                return super.getParams();
            }
        };
    }

    /**
     * Same as stringRequest but sent as POST; most endpoints here use it, even for reads, with all
     * values in the query string.
     */
    private static StringRequest stringRequestPost(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("authToken", MyAPI.userInf().authToken);

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };
    }

    /**
     * PATCH variant of the same builder, used only by designUpdate.
     */
    private static StringRequest stringRequestPatch(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.PATCH, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("authToken", MyAPI.userInf().authToken);

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };
    }

    /**
     * Parses a login reply. Only status "1" counts as success: the payload then replaces the
     * cached login, is saved with saveObject() and the listener is told. Any other status leaves
     * the existing session as it was, and the parsed model is returned to the caller either way.
     */
    private static ResponseBasic getLoginResponseFromJSON(String response) {
        ResponseModel<LoginResponse> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<LoginResponse>>() {}.getType());

        if (responseModel.status.equals("1")) {
            MyAPI.loginResponse = responseModel.response;
            loginResponse.saveObject();

            if (MyAPI.OnUpdateUserInf != null) {
                MyAPI.OnUpdateUserInf.OnCallBack();
            }
        }

        return responseModel;
    }

    /**
     * Lazy accessor: the first call reads the saved login from storage, and later calls return the
     * cached object. A null result is what the request methods treat as logged out.
     */
    public static LoginResponse userInf() {
        if (loginResponse == null) {
            loginResponse = LoginResponse.getObject();
        }

        return loginResponse;
    }

    /**
     * Acts only on the cached object, so it deletes stored data only after userInf() or a login
     * has loaded it; requestLogoutResponse calls userInf() first for that reason.
     */
    private static void logout() {
        if (MyAPI.loginResponse != null) {
            MyAPI.loginResponse.deleteObject();
            MyAPI.loginResponse = null;
        }
    }

    /**
     * Every request gets the same tag, so cancelRequest() cancels all pending calls at once,
     * whichever screen started them.
     */
    private static void addRequest(StringRequest request) {
        request.setTag(REQUEST_TAG);
        queue.add(request);
    }

    /**
     * Declared after its first use; as a static final compile-time constant its value is fixed
     * regardless of declaration order.
     */
    private static final String REQUEST_TAG = "REQUEST_TAG";


    /**
     * Sends the store ID and push token in the URL and the password in the body. It then hands the
     * parsed reply to OnResponseBasic whether or not the login succeeded.
     */
    public static void login(String storeID, String password, final I_MyAPI api) {
        setContextAndRequestQueue();

        SharedPreferences pref = Utils.getDefaultPreferences();
        // The push token defaults to an empty string when none has been stored yet, so login still
        // goes ahead without one.
        String newToken = pref.getString("FCMToken", "");

        Log.d("FCMToken", newToken);
        // The URL is built twice, once for the log and once for the request; both calls produce
        // the same string.
        Log.d("login", formatWithURLEncoded(LOGIN, storeID, newToken));

        // Built directly instead of through stringRequestPost, because that helper's getHeaders
        // needs an authToken from a saved login, which may not exist yet.
        StringRequest request = new StringRequest(Request.Method.POST, formatWithURLEncoded(LOGIN, storeID, newToken), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Parsing also caches and saves the login when the status is "1", so the session
                // is in place before the callback runs.
                ResponseBasic responseBasic = getLoginResponseFromJSON(response);
                api.OnResponseBasic(responseBasic);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection and HTTP errors all become the same localized network_problem
                // message.
                api.onError(context.getString(R.string.network_problem));
            }
        }) {
            // The password goes in the form body, so it stays out of the URL and the logs that keep URLs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", password);
                return params;
            }
        };

        addRequest(request);
    }

    /**
     * Tells the server to drop this device's push token, then clears the local login at once
     * without waiting for the reply. The server's answer is ignored; only network errors reach the
     * callback.
     */
    public static void requestLogoutResponse(Context context, final I_MyAPI api) {
        setContextAndRequestQueue();

        SharedPreferences pref = Utils.getDefaultPreferences();
        String newToken = pref.getString("FCMToken", "");

        LoginResponse userInfo = userInf();

        // With no login there is nothing to send. logout() still runs, and the callback is not
        // called.
        if (userInfo == null) {
            logout();
            return;
        }

        // A plain StringRequest with no authToken header, and its URL is built before logout()
        // runs, so clearing the login right after queuing does not change what is sent.
        StringRequest request = new StringRequest(Request.Method.POST, formatWithURLEncoded(LOGOUT, userInfo.storeID, newToken), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // context here is the method's parameter, which shadows the static field, so the
                // message comes from the caller's context.
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
        // Runs as soon as the request is queued, so the user is logged out locally even if the
        // server call later fails.
        logout();
    }

    /**
     * Does nothing if no request has created the queue yet.
     */
    public static void cancelRequest() {
        if (queue != null) {
            queue.cancelAll(MyAPI.REQUEST_TAG);
        }
    }

    /**
     * Sends the edited fields. When the reply carries a user, it copies them into the cached login
     * and saves it, so userInf() returns the new values without another fetch.
     */
    public static void updateProfile(String nickName, String email, String phone, String callingCode, final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        // A missing login goes to onLogoutError instead of sending a request.
        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(UPDATE_PROFILE, userInfo.storeID, nickName, email, phone, callingCode);
        Log.d("updateProfile", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseModel<UserModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<UserModel>>() {}.getType());

                Log.d("updateProfile response", response);

                // A reply without a payload leaves the cached login unchanged, but the callback
                // below still gets the reply so the caller can show its message.
                if (responseModel.response != null) {
                    UserModel userModel = responseModel.response;

                    // Only these four fields are copied; the store ID and authToken in the cached
                    // login stay as they were.
                    loginResponse.callingCode = userModel.callingCode;
                    loginResponse.nickName = userModel.nickName;
                    loginResponse.mobile = userModel.mobile;
                    loginResponse.email = userModel.email;
                    loginResponse.saveObject();

                    if (MyAPI.OnUpdateUserInf != null) {
                        MyAPI.OnUpdateUserInf.OnCallBack();
                    }
                }

                api.OnResponseBasic(responseModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * A null matID sends a new mat request, and any other value resubmits that mat with the ID
     * added to the query.
     */
    public static void requestMat(String matID, String address, String postCode, String lat, String lon, String submitForType, final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url;

        // For example, matID "9" picks RESUBMIT_MAT, and "9" fills the slot right after the store
        // ID.
        if (matID == null) {
            url = formatWithURLEncoded(REQUEST_MAT, userInfo.storeID, address, postCode, lat, lon, submitForType);
        } else {
            url = formatWithURLEncoded(RESUBMIT_MAT, userInfo.storeID, matID, address, postCode, lat, lon, submitForType);
        }

        Log.d("requestMat", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is passed on without a status check; the caller reads the status from
                // the ResponseBasic.
                ResponseBasic responseModel = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());
                Log.d("updateProfile response", response);

                api.OnResponseBasic(responseModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Fetches one mat's details with a plain GET that carries no authToken header; only the store
     * ID and mat ID in the URL identify the mat.
     */
    public static void matDetail(String matID, final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(MAT_DETAIL, userInfo.storeID, matID);

        Log.d("matDetail", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("matDetail", response);
                ResponseModel<MatDetailModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<MatDetailModel>>() {}.getType());

                // Only the payload is passed on, with no status check, so the callback can receive
                // null.
                api.onResult(responseModel.response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Unlike matDetail, the whole ResponseModel is passed on, so the caller sees the status and
     * message as well as the payload.
     */
    public static void requestMatStatus(final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(MAT_STATUS, userInfo.storeID);

        Log.d("requestMat", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("requestMat", response);
                ResponseModel<MatStatusReSubmitModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<MatStatusReSubmitModel>>() {}.getType());

                api.onResult(responseModel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Reads the profile without touching the cached login. A reply without a payload is reported
     * as an error with the server's message; otherwise the UserModel goes to onResult.
     */
    public static void getProfile(final I_MyAPI api) {
        setContextAndRequestQueue();
        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        StringRequest request = stringRequestPost(formatWithURLEncoded(GET_PROFILE, userInfo.storeID), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseModel<UserModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<UserModel>>() {}.getType());

                if (responseModel.response == null) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Lists the store's device models, sending an empty search term in the search slot.
     */
    public static void devices(final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(DEVICES, userInfo.storeID, "");
        Log.d("API:", url);

        StringRequest request = stringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseModel<DevicesResponse> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<DevicesResponse>>() {}.getType());
                Log.d("API:", response);

                // Only an explicit "0" status is an error; a missing status falls through to the
                // success branch.
                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    DevicesResponse devicesResponse = responseModel.response;
                    // Model images come back as names relative to one base path, so each is
                    // prefixed: base models/ and image a.png give models/a.png.
                    String imagePath = devicesResponse.modelImagePath;

                    // The DeviceModel objects are changed in place, so the list passed on holds
                    // the full paths.
                    for (DeviceModel deviceModel : devicesResponse.models) {
                        deviceModel.image = imagePath + deviceModel.image;
                    }

                    api.onResult(devicesResponse.models);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Fetches the designs for one device model; the int ID becomes text (12 becomes "12") before
     * encoding. The DESIGNS format has no store ID slot, so the store ID reaches the server only
     * through the appended &storeID=.
     */
    public static void designs(int modelID, final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(DESIGNS, modelID + "");
        Log.d("API:", url);

        StringRequest request = stringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseModel<ArrayList<DesignModel>> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<ArrayList<DesignModel>>>() {}.getType());
                Log.d("API:", response);

                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Gets the count of requested devices; a reply without a payload is reported with the server's
     * message.
     */
    public static void getRequestedDevicesCount(final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(GET_REQUESTED_DEVICES_COUNT, userInfo.storeID);
        Log.d("DEVICES_COUNT_REQUEST", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEVICES_COUNT", response);
                ResponseModel<RequestedDeviceCount> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<RequestedDeviceCount>>() {}.getType());

                if (responseModel.response == null) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Lists the store's model requests. Any status other than "0" passes the payload list on, and
     * that list may be null.
     */
    public static void requestedDevicesList(final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(REQUESTED_DEVICES_LIST, userInfo.storeID, currentLang);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseModel<ArrayList<RequestedDevicesListModel>> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<ArrayList<RequestedDevicesListModel>>>() {}.getType());

                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Requires a saved login, because userInfo.storeID is read without a null check; the store ID
     * and device request ID fill the two slots in order.
     */
    public static void requestDeviceDetail(String deviceID, final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        String url = formatWithURLEncoded(REQUESTED_DEVICE_DETAIL, userInfo.storeID, deviceID, currentLang);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("requestDeviceDetail:", response);

                ResponseModel<RequestedDeviceModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<RequestedDeviceModel>>() {}.getType());

                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Submits a request for a new device model and needs a saved login, since userInf() is
     * dereferenced directly. Only status "0" is an error; any other status passes the
     * ResponseBasic to onResult.
     */
    public static void modelRegister(String deviceType, String brand, String model, String message, String imagePaths, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(MODEL_REQUEST, userInf().storeID, deviceType, brand, model, message, imagePaths);
        Log.d("product register url", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response model request", response);

                ResponseBasic responseModel = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());

                if (responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Same flow as modelRegister, but for an existing request: the request ID comes before the
     * store ID to match the slot order of MODEL_UPDATE.
     */
    public static void modelUpdate(String modelRequestID, String deviceType, String brand, String model, String message, String imagePaths, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(MODEL_UPDATE, modelRequestID, userInf().storeID, deviceType, brand, model, message, imagePaths);
        Log.d("product register url", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response model request", response);

                ResponseBasic responseModel = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());

                if (responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Sends feedback on one design image for a device request; deviceID fills the modelRequestID
     * slot.
     */
    public static void designPatternFeedback(String deviceID, String feedback, String imageID, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(DESIGN_PATTERN_FEEDBACK, userInf().storeID, deviceID, feedback, imageID);
        Log.d("designPatternFeedback", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("designPatternFeedback", response);

                ResponseBasic responseModel = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());

                if (responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Lists the store's design requests. DESIGN_REQUEST_GET_LIST has no slots, so the query holds
     * only the appended store ID and language.
     */
    public static void requestedDesignList(final I_MyAPI api) {
        setContextAndRequestQueue();

        LoginResponse userInfo = userInf();

        if (userInfo == null) {
            api.onLogoutError();
            return;
        }

        String url = formatWithURLEncoded(DESIGN_REQUEST_GET_LIST);

        StringRequest request = stringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RequestedDesigns", response);

                ResponseModel<ArrayList<RequestedDesignsListModel>> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<ArrayList<RequestedDesignsListModel>>>() {}.getType());

                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Fetches one design request by its ID, which goes in the URL path. Unlike requestedDesignList
     * it does not check for a saved login first, although its headers need one.
     */
    public static void requestDesignDetail(String manualDesignID, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(DESIGN_REQUEST_GET, manualDesignID);

        StringRequest request = stringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("requestDesignDetail:", response);

                ResponseModel<RequestedDesignModel> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<RequestedDesignModel>>() {}.getType());

                if (responseModel.status != null && responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel.response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Creates a design request for a model and design; the store ID travels only through the
     * appended &storeID=.
     */
    public static void designRegister(int modelID, String designID, String message, String imagePaths, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(DESIGN_REQUEST_POST, modelID + "", designID, message, imagePaths);
        Log.d("design register url", url);

        StringRequest request = stringRequestPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response design request", response);

                ResponseBasic responseModel = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());

                if (responseModel.status.equals("0")) {
                    api.onError(responseModel.message);
                } else {
                    api.onResult(responseModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });

        addRequest(request);
    }

    /**
     * Updates the message and images of an existing design request with PATCH; success and error
     * are split on status "0", as in the other write calls.
     */
    public static void designUpdate(String manualDesignID, String message, String imagePaths, final I_MyAPI api) {
        setContextAndRequestQueue();

        String url = formatWithURLEncoded(DESIGN_REQUEST_UPDATE, manualDesignID, message, imagePaths);
        Log.d("product register url", url);

        StringRequest request = stringRequestPatch(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response model request", response);

                ResponseBasic responseBasic = gson.fromJson(response, new TypeToken<ResponseBasic>() {}.getType());


                if (responseBasic.status.equals("0")) {
                    api.onError(responseBasic.message);
                } else {
                    api.onResult(responseBasic);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                api.onError(context.getString(R.string.network_problem));
            }
        });


        addRequest(request);
    }

    /**
     * Runs the upload on an AsyncTask with UPLOAD_FILE as its parameter; THREAD_POOL_EXECUTOR lets
     * several uploads run at once instead of waiting behind other AsyncTasks. The upload bypasses
     * the Volley queue, so cancelRequest() does not stop it.
     */
    public static void uploadImage(String filePath, MainActivity mainActivity, I_MyAPI myAPI) {
        new SavePost(filePath, mainActivity, myAPI).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UPLOAD_FILE);
    }

    /**
     * Parses an upload reply: status "0" reports the server's message, and any other status passes
     * the Images payload to onResult.
     */
    public static void getFileUploadResponse(String response, I_MyAPI api) {
        Log.d("getFileUploadResponse", response);
        ResponseModel<Images> responseModel = gson.fromJson(response, new TypeToken<ResponseModel<Images>>() {}.getType());

        if (responseModel.status.equals("0")) {
            api.onError(responseModel.message);
        } else {
            api.onResult(responseModel.response);
        }
    }

    public static String getCurrentLanguage() {
        return currentLang;
    }

    /**
     * Affects only URLs built after the call; requests already queued keep the language they were
     * built with.
     */
    public static void setCurrentLanguage(String currentLang) {
        MyAPI.currentLang = currentLang;
    }

}
