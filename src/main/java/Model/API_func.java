/*
 * Sends requests to a backend with Retrofit and OkHttp and turns the JSON replies into
 * ResponseData objects that carry typed errors and model lists. API_BASE builds a base URL from
 * the method name and posts the request parameters as a form. Its cache-aware variant also reads a
 * stored copy from disk on a background thread and reports it through onCacheLoad. It then waits
 * up to five seconds for that read, compares the network reply with the stored copy, and stores a
 * correct reply when it differs. The static get*Object helpers parse the "resData" field into
 * model lists and attach them with setDataObject.
 */
package Model;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_arayeshgah;
import GlobalObjects.obj_arayeshgah_field;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;
import GlobalObjects.obj_video;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_server;
import Helper.Misc_func;

import Managers.CacheManager;
import Managers.UsersManager;

import Utils.FileUtils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldabex.android.Main_App;
import com.teldabex.android.R;
import com.teldabex.android.console;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Holds no per-request fields. Each request method builds its own Retrofit instance, so a timeout
 * or base URL given for one call never carries over to another.
 */
public class API_func {

    /**
     * Created on the first call to sharedInstance and returned by every later call.
     */
    private static API_func defaultInstance;

    /**
     * Used by every API overload that takes no timeout. defaultOkHttpClient applies it separately
     * to the connect, write and read phases.
     */
    static final int DEFAULT_CONNECT_TIMEOUT_SECONDS = 30;

    /**
     * Rewrites the Cache-Control header of each response. While the network is up, a response may
     * be served from cache for 60 seconds. While offline, only cached copies are accepted, and
     * they stay usable for up to 2,419,200 seconds of staleness.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request goes out unchanged; only the headers of the response that comes back are
            // replaced.
            Response originalResponse = chain.proceed(chain.request());
            Response response;
            if (Misc_func.isNetworkAvailable(Main_App.getContext())) {
                int maxAge = 60;// read from cache for 60 seconds even if there is internet connection
                console.d("cache","saveddddd");
                response = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();

            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                console.d("cache","returneeeeeeed");
                response = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return response;
        }
    };

    public static API_func sharedInstance() {
        if (defaultInstance == null) {
            defaultInstance = new API_func();
        }
        return defaultInstance;
    }

    /**
     * Form-encoded POST. The full endpoint already sits in the Retrofit base URL, and API_BASE
     * always fills the path argument with a single space.
     */
    private interface RequestDataPost {
        @FormUrlEncoded
        @Headers({
                "Cache-Control: max-age=640000",
                "User-Agent:AppClientApi Android"
        })
        @POST("{params}")
        Call<JsonObject> sendRequest(@Path("params") String params, @FieldMap Map<String, String> value);
    }

    private interface RequestDataGet {
        @GET
        @Headers({
                "Cache-Control: max-age=640000",
                "User-Agent:AppClientApi Android"
        })
        Call<ResponseBody> sendRequest(@Url String url);
    }

    /**
     * HEAD request with a Void body. Only the response headers are used, in RawHeadRequest.
     */
    private interface RequestDataHead {
        @HEAD
        @Headers({
                "Cache-Control: max-age=640000",
                "User-Agent:AppClientApi Android"
        })
        Call<Void> sendRequest(@Url String url);
    }

    /**
     * Multipart POST that sends one text part per partMap entry plus a single file part, to a URL
     * given per call.
     */
    private interface RequestUploadFile {
        @Headers({
                "Cache-Control: max-age=640000",
                "User-Agent:AppClientApi Android"
        })
        @Multipart
        @POST
        Call<ResponseBody> uploadFile(
                @Url String url,
                @PartMap Map<String, RequestBody> partMap,
                @Part MultipartBody.Part file
        );
    }

    /**
     * Matches the exact class name of the throwable, so subclasses of the listed exceptions fall
     * to the default case. For example, SocketTimeoutException maps to TIMEOUT,
     * UnknownHostException and ConnectException both map to UNABLE_CONNECT_INTERNET, and an
     * IOException maps to UNKNOWN with the localized unknown-error text.
     */
    public ResponseError getResponseError(Throwable t) {
        ResponseError error;
        switch (t.getClass().getCanonicalName()){
            case "java.net.UnknownHostException":
                error = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET);
                break;
            case "java.net.SocketTimeoutException":
                error = new ResponseError(ResponseError.errorType.TIMEOUT);
                break;
            case "java.net.ConnectException":
                error = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET);
                break;
            default:
                error = new ResponseError(ResponseError.errorType.UNKNOWN, Main_App.getStr(R.string.error_unknown));
                break;
        }
        return error;
    }

    /**
     * Each API overload fills the arguments it does not take with defaults and forwards to
     * API_BASE. The defaults are a timeout of DEFAULT_CONNECT_TIMEOUT_SECONDS, isUrlEncode false
     * and the last boolean false. The handler type picks the API_BASE variant: completionHandler
     * selects the plain one with optional re-authorization.
     */
    public RetrieveTask API(String methodName, RequestParam request, int timeout, boolean isUrlEncode, boolean autoAuthorize, completionHandler cmp) {
        return API_BASE(methodName, request, timeout, isUrlEncode, autoAuthorize, cmp);
    }

    public RetrieveTask API(String methodName, RequestParam request, int timeout, boolean isUrlEncode, completionHandler cmp) {
        return API_BASE(methodName, request, timeout, isUrlEncode, false, cmp);
    }

    public RetrieveTask API(String methodName, RequestParam request, int timeout, completionHandler cmp) {
        return API_BASE(methodName, request, timeout, false, false, cmp);
    }

    public RetrieveTask API(String methodName, RequestParam request, boolean autoAuthorize, completionHandler cmp) {
        return API_BASE(methodName, request, DEFAULT_CONNECT_TIMEOUT_SECONDS, false, autoAuthorize, cmp);
    }

    public RetrieveTask API(String methodName, RequestParam request, completionHandler cmp) {
        return API_BASE(methodName, request, DEFAULT_CONNECT_TIMEOUT_SECONDS, false, false, cmp);
    }

    /**
     * Sends no parameters at all, so no access_code is included.
     */
    public RetrieveTask API(String methodName, completionHandler cmp) {
        return API_BASE(methodName, new RequestParam(), DEFAULT_CONNECT_TIMEOUT_SECONDS, false, false, cmp);
    }

    /**
     * Overloads taking a completionHandlerWithCache reach the disk-cache variant of API_BASE. In
     * that variant the boolean means whether a correct cached copy is handed to onRequestLoad when
     * the network call fails.
     */
    public RetrieveTask API(String methodName, RequestParam request, completionHandlerWithCache cmp) {
        return API_BASE(methodName, request, DEFAULT_CONNECT_TIMEOUT_SECONDS, false, false, cmp);
    }

    public RetrieveTask API(String methodName, RequestParam request, boolean isLoadCacheWhenUnableConnect, completionHandlerWithCache cmp) {
        return API_BASE(methodName, request, DEFAULT_CONNECT_TIMEOUT_SECONDS, false, isLoadCacheWhenUnableConnect, cmp);
    }

    public RetrieveTask API(String methodName, completionHandlerWithCache cmp) {
        return API_BASE(methodName, new RequestParam(), DEFAULT_CONNECT_TIMEOUT_SECONDS, false, false, cmp);
    }

    public RetrieveTask API(String methodName, boolean isLoadCacheWhenUnableConnect, completionHandlerWithCache cmp) {
        return API_BASE(methodName, new RequestParam(), DEFAULT_CONNECT_TIMEOUT_SECONDS, false, isLoadCacheWhenUnableConnect, cmp);
    }

    /**
     * Uploads one file together with text parameters and reports progress through
     * progress.onProgress. The reply is parsed by getResponseBodyData, which reads only resCode
     * and resText. If the Uri cannot be turned into a file path, no request is sent, neither
     * handler is ever called, and null is returned.
     */
    public Call<ResponseBody> UploadRequest(String url, final String fileParam, RequestParam params, final String fileName, final String contentType, Uri filePath, final progressHandler progress, final completionHandler cmp) {

        // No converter factory is added. The interface only uses RequestBody and ResponseBody,
        // which Retrofit handles on its own. The url argument passed through @Url replaces this
        // base for the actual request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .build();

        RequestUploadFile retrofitInterface = retrofit.create(RequestUploadFile.class);
        Call<ResponseBody> call = null;

        String path = FileUtils.getPath(Main_App.getContext(), filePath);

        if (path != null) {
            File file = new File(path);

            UploadProgressBody fileBody = new UploadProgressBody(file, contentType, new UploadProgressBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(pr_FileTransfer pr) {
                    progress.onProgress(pr);
                }
            });

            MultipartBody.Part filePart = MultipartBody.Part.createFormData(fileParam, fileName, fileBody);

            Map<String, RequestBody> parameters = new HashMap<>();
            // Each parameter value becomes its own text part.
            for (String key : params.parameters.keySet()) {
                String value = params.parameters.get(key);
                RequestBody param = RequestBody.create(MediaType.parse("multipart/form-data"), value);
                parameters.put(key, param);
            }

            call = retrofitInterface.uploadFile(url, parameters, filePart);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Also runs for non-2xx replies. There Retrofit's body() is null, so
                    // getResponseBodyData reports UNABLE_CONNECT_INTERNET.
                    cmp.onRequestLoad(getResponseBodyData(response, null));
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // The mapped throwable becomes the error; with a null response the result is
                    // never marked correct.
                    cmp.onRequestLoad(getResponseData(null, getResponseError(t)));
                    t.printStackTrace();

                    console.e("response=hh_upfaild ==>", getResponseError(t).value());


                }
            });
        }
        return call;

    }


    /**
     * Fetches a URL with GET and hands the whole body text to cmp as resText, marked correct
     * whatever the content is. The request cannot be cancelled through the return value, which is
     * always null.
     */
    public RetrieveTask RawRequest(String url, final completionHandler cmp) {

        String req_url = "http://backend.example/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(req_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestDataGet req = retrofit.create(RequestDataGet.class);


        Call<ResponseBody> resp = req.sendRequest(url);
        resp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {


                ResponseData data = new ResponseData();

                if (response.body() != null) {

                    try {
                        // string() reads the body to the end. An IOException during that read is
                        // mapped through getResponseError, usually to UNKNOWN unless it is one of
                        // the listed network classes.
                        String text = response.body().string();
                        data.isCorrect = true;
                        data.resText = text;
                        cmp.onRequestLoad(data);
                        // Returning here keeps the fallback call below from running a second time.
                        return;

                    } catch (IOException e) {
                        e.printStackTrace();
                        data.error = getResponseError(e);
                    }


                } else {
                    // Retrofit gives a null body for non-2xx replies. The callback below then gets
                    // a fresh ResponseData with no text and no error set.
                    console.e("error loading request", " response body is null");
                }
                cmp.onRequestLoad(data);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {


                // Network-level failure: the handler receives only the mapped error.
                cmp.onRequestLoad(getResponseData(null, getResponseError(t)));
                t.printStackTrace();

            }
        });
        return null;

    }

    public RetrieveTask RawRequest(String url, final completionHandlerWithCache cmp) {
        return null;
    }


    /**
     * Uses the Content-Length header of a HEAD request as a change marker for the resource at url;
     * the cached entry's resText holds the last length seen. For example, with "1024" cached and
     * "2048" returned, onRequestLoad gets true and "2048" is stored; with "1024" returned it gets
     * false. A null url sends an empty ResponseData to onCacheLoad and then to onRequestLoad with
     * true.
     */
    public void RawHeadRequest(String url, final completionHandlerWithCache cmp) {

        if (url == null) {
            ResponseData tmp_data = new ResponseData();
            cmp.onCacheLoad(tmp_data);
            cmp.onRequestLoad(tmp_data, true);
        } else {

            String req_url = HP_server.url("https://backend.example/api/");
            final String unique_request = url;

            // A one-element array, so the disk-read thread can hand the cached length to the HEAD
            // callback despite the effectively-final rule for captured locals.
            final String[] cacheFileSize = new String[1];

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(req_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestDataHead req = retrofit.create(RequestDataHead.class);

            final Thread readFromDiskTask = new Thread(new Runnable() {
                @Override
                public void run() {

                    final ResponseData data = CacheManager.RetrieveResponseData(unique_request);
                    // Set here, not in the post below: the head answer waits for this thread by
                    // join on the main thread, where the post cannot run yet.
                    if (data != null) {
                        cacheFileSize[0] = data.resText;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (data == null) {
                                // A missing cache entry is reported to onCacheLoad as an
                                // UNABLE_CONNECT_INTERNET error rather than as null.
                                cmp.onCacheLoad(new ResponseData(new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET)));
                            } else {

                                cmp.onCacheLoad(data);

                            }

                        }
                    });

                }
            });
            readFromDiskTask.start();


            Call<Void> resp = req.sendRequest(unique_request);
            resp.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(final Call<Void> call, retrofit2.Response<Void> response) {


                    try {
                        // Waits at most 5000 ms for the disk read. After a timeout
                        // cacheFileSize[0] may still be null, so any returned length counts as
                        // changed. The onCacheLoad posted by that thread runs only after this
                        // callback returns, which means after onRequestLoad.
                        readFromDiskTask.join(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // Null when the server sends no Content-Length. The reply is then passed on
                    // not marked correct, with false.
                    String fileSize = response.headers().get("Content-Length");

                    ResponseData data = new ResponseData();

                    if (fileSize != null) {
                        data.isCorrect = true;
                        data.resText = fileSize;

                        if (!fileSize.equals(cacheFileSize[0])) {
                            /* It Means Cache has been expired */
                            cmp.onRequestLoad(data, true);
                            // The store happens after the callback, so the handler sees the new
                            // length before the cache holds it.
                            CacheManager.StoreResponseData(data, unique_request);
                            return;
                        }
                    }

                    cmp.onRequestLoad(data, false);


                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {


                    // Failures always carry true, so the caller treats them as a fresh result.
                    cmp.onRequestLoad(getResponseData(null, getResponseError(t)), true);
                    t.printStackTrace();

                }
            });
        }

    }


    /**
     * Posts the parameters to the endpoint named by methodName and passes the parsed reply to cmp.
     * methodName must not be empty, because its last character is read. A trailing "/" is appended
     * when missing, since Retrofit rejects a base URL without one. With autoAuthorize, an
     * UN_AUTHORIZED reply triggers MDL_global.reAuthorize and, if that succeeds, one repeat of the
     * request. The returned RetrieveTask wraps only the first call, so cancelling it does not stop
     * the repeat.
     */
    public RetrieveTask API_BASE(String methodName, final RequestParam requests, int timeout, boolean isUrlEncode, final boolean autoAuthorize, final completionHandler cmp) {

        String methodPath = methodName;
        if (!methodPath.substring(methodPath.length() - 1).equals("/")) {
            methodPath += "/";
        }

        // A new client per call, so each request gets its own timeout.
        OkHttpClient client = defaultOkHttpClient(timeout);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HP_server.url("https://backend.example/api/") + methodPath)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestDataPost req = retrofit.create(RequestDataPost.class);


        // The single-space path fills the required @Path placeholder; the endpoint itself comes
        // from the base URL built above.
        Call<JsonObject> resp = req.sendRequest(" ", requests.parameters);
        resp.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                if (response.body() != null) {
                    // Diagnostic logging only; it has no effect on the result.
                    console.d("responseee", " size =====>>>" + response.body().size());

                    if (response.body().isJsonObject()) {
                        console.d("responseee", " body : " + response.body().getAsJsonObject() + response.body().getAsJsonObject().get("resCode") + " <br> " + response.message() + response.toString() + "ss" + response.code() + "dd" + response.headers() + response.isSuccessful() + getStringObject(response.body().getAsJsonObject().get("resText")));
                    }


                } else {
                    console.d("nulllllll=>>>>>>", "response body is nulll");
                }


                // A null body, as for non-2xx replies, yields UNABLE_CONNECT_INTERNET, never
                // UN_AUTHORIZED.
                ResponseData data = getResponseData(response, null);

                if (autoAuthorize) {
                    // UN_AUTHORIZED only arises from resCode 401 with resText exactly
                    // "unauthorized", through getResponseCodeError.
                    if (!data.isCorrect && data.error != null && data.error.type == ResponseError.errorType.UN_AUTHORIZED) {
                        MDL_global.reAuthorize(new AuthorizeHandler() {
                            @Override
                            public void onReAuthorize(boolean isReAuthorized) {
                                if (isReAuthorized) {

                                    // Repeating with autoAuthorize false stops a second 401 from
                                    // starting another re-authorization; that reply goes straight
                                    // to cmp.
                                    API_BASE(methodName, requests, timeout, isUrlEncode, false, cmp);

                                } else {
                                    cmp.onRequestLoad(data);
                                }
                            }
                        });
                    } else {
                        cmp.onRequestLoad(data);
                    }
                } else {
                    cmp.onRequestLoad(data);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {


                // Transport failures never trigger re-authorization.
                cmp.onRequestLoad(getResponseData(null, getResponseError(t)));
                t.printStackTrace();

                console.d("response====>", getResponseError(t).value());

            }
        });

        return new RetrieveTask(resp);
    }

    /**
     * Applies the same limit to all three phases. For example, timeout 30 allows up to 30 seconds
     * each to connect, to write the request and to read the reply.
     */
    private static OkHttpClient defaultOkHttpClient(int timeout) {

        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();

    }

    /**
     * Wraps an enqueued call so callers can cancel it; cancel acts on the wrapped call only.
     */
    class RetrieveTask {
        public Call<JsonObject> task;

        public RetrieveTask(Call<JsonObject> task) {
            this.task = task;
        }

        public void cancel() {
            this.task.cancel();
        }
    }

    /**
     * Disk-cache variant of API_BASE that calls both onCacheLoad and onRequestLoad. Its boolean
     * passed to onRequestLoad marks a result that is new or differs from the cache. The cache key
     * is the request URL plus its parameters, with access_code replaced by the current user's id.
     * For example, {access_code: "abc", start: "10"} for user "7" gives
     * ".../method/?access_code=7&start=10", in the map's iteration order. methodName must not be
     * empty.
     */
    public RetrieveTask API_BASE(String methodName, final RequestParam requests, int timeout, boolean isUrlEncode, final boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {

        String req_url = HP_server.url("https://backend.example/api/");
        if (!methodName.substring(methodName.length() - 1).equals("/")) {
            methodName += "/";
        }
        req_url += methodName;

        OkHttpClient client = defaultOkHttpClient(timeout);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(req_url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestDataPost req = retrofit.create(RequestDataPost.class);

        // Read for every request, even those without access_code. The id replaces the access code
        // only inside the cache key; the network request still sends the real access code.
        String userId = UsersManager.sharedInstance().getCurrentUserData(false).id;

        // cache key: the access code is replaced by the user id
        String postString = "";
        for (String key : requests.parameters.keySet()) {
            String value;
            if ("access_code".equals(key)) {
                value = userId;
            } else {
                value = requests.parameters.get(key);
            }
            postString += key + "=" + value + "&";
        }
        // Drops the trailing "&". With no parameters the key ends in "?".
        if (postString.length() > 0) {
            postString = postString.substring(0, postString.length() - 1);
        }

        final String unique_request = req_url + "?" + postString;

        // Written by the disk-read thread and read by the reply handlers only after they join it.
        final ResponseData cachedData[] = new ResponseData[1];
        final Thread readFromDiskTask = new Thread(new Runnable() {
            @Override
            public void run() {

                // The disk read runs off the main thread. Its result is both kept for the
                // comparison and posted to onCacheLoad.
                final ResponseData data = CacheManager.RetrieveResponseData(unique_request);
                cachedData[0] = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (data == null) {
                            cmp.onCacheLoad(new ResponseData(new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET)));
                        } else {
                            cmp.onCacheLoad(data);
                        }

                    }
                });

            }
        });
        readFromDiskTask.start();


        Call<JsonObject> resp = req.sendRequest(" ", requests.parameters);
        resp.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(final Call<JsonObject> call, final retrofit2.Response<JsonObject> response) {

                // The reply is handled on a new thread so that joining the disk read never blocks
                // the main thread. The outcome is then posted back to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // After a 5000 ms timeout cachedData[0] may still be null, and the
                            // reply is then treated as changed.
                            readFromDiskTask.join(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (response.body() != null) {
                            // Diagnostic logging only; the body is known to be non-null here.
                            console.d("eee", "=====>>>"  + response.body().size() + response.body().getAsJsonObject() + response.body().getAsJsonObject().get("resCode") + " <br> " + response.message() + response.toString() + "ss" + response.code() + "dd" + response.headers() + response.isSuccessful() + getStringObject(response.body().getAsJsonObject().get("resText")));

                        } else {
                            console.d("nulllllll=>>>>>>", "response body is nulll");
                        }


                        // Parsed once for the comparison. Every onRequestLoad below gets its own
                        // fresh parse of the same response.
                        final ResponseData data = getResponseData(response, null);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // data.data is null when the reply had no body. That case is
                                // always reported with true.
                                if (data.data != null) {
                                    String cache_str = null;
                                    if (cachedData[0] != null) {
                                        cache_str = cachedData[0].data.toString();
                                    }
                                    // Compares the JSON text of the new reply with the cached
                                    // copy. A difference is reported with true and stored only
                                    // when resCode was 200. An identical reply is reported with
                                    // false and not stored again.
                                    if (response.body() != null && !data.data.toString().equals(cache_str)) {

                                        cmp.onRequestLoad(getResponseData(response, null), true);
                                        if (data.isCorrect) {
                                            CacheManager.StoreResponseData(data, unique_request);
                                        }
                                    } else {
                                        cmp.onRequestLoad(getResponseData(response, null), false);
                                    }
                                } else {
                                    cmp.onRequestLoad(getResponseData(response, null), true);
                                }
                            }
                        });

                    }
                }).start();


            }

            @Override
            public void onFailure(final Call<JsonObject> call, final Throwable t) {

                // Failure is also handled off the main thread, so the disk read can be joined
                // before falling back to the cache.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readFromDiskTask.join(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The cached copy replaces the error only when it is correct and
                                // isLoadCacheWhenUnableConnect is set. Every failure outcome is
                                // reported with true.
                                if (cachedData[0] != null) {

                                    if (cachedData[0].isCorrect) {
                                        if (isLoadCacheWhenUnableConnect) {
                                            cmp.onRequestLoad(cachedData[0], true);
                                        } else {
                                            cmp.onRequestLoad(getResponseData(null, getResponseError(t)), true);
                                        }
                                    } else {
                                        cmp.onRequestLoad(getResponseData(null, getResponseError(t)), true);
                                    }


                                } else {


                                    cmp.onRequestLoad(getResponseData(null, getResponseError(t)), true);
                                    t.printStackTrace();

                                    console.d("response====>", getResponseError(t).value());

                                }

                            }
                        });


                    }
                }).start();

            }
        });



        // The returned task cancels the network call only; the disk read and the handler threads
        // run on.
        return new RetrieveTask(resp);

    }

    /**
     * Turns a JSON reply into ResponseData. resCode defaults to 0 when missing or not an integer,
     * and 0 maps to UNABLE_CONNECT_SERVER. isCorrect holds only for resCode 200, for example 401
     * with "unauthorized" gives UN_AUTHORIZED. A missing response or body gives
     * UNABLE_CONNECT_INTERNET. A non-null error argument replaces any error set here but leaves
     * isCorrect as computed.
     */
    protected ResponseData getResponseData(retrofit2.Response<JsonObject> response, ResponseError error) {

        ResponseData res = new ResponseData();

        if (response != null && response.body() != null) {
            Integer resCode = getIntObject(response.body().getAsJsonObject().get("resCode"));
            if (resCode==null) {
                resCode = 0;
            }

            String resText = getStringObject(response.body().getAsJsonObject().get("resText"));
            try {
                res.data = response.body().getAsJsonObject();
            } catch (Exception e) {
                console.e("<<response data error>>", "Require response data is JsonObject(Response data isn't JsonObject) : ===>" + response.body().toString());
                e.printStackTrace();
            }
            res.isCorrect = (resCode == 200);
            res.resCode = resCode;
            res.resText = resText;

            if (!res.isCorrect) {
                res.error = getResponseCodeError(resCode, resText);
            }
        } else {
            res.error = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET);
        }

        // Callers pass an error only with a null response, so isCorrect stays false in that case.
        if (error != null) {
            res.error = error;
        }


        return res;
    }

    /**
     * Like getResponseData but for a raw body parsed with org.json; it sets no data object. The
     * body text can be read only once. A missing or non-integer resCode or resText throws inside
     * the try and yields an UNKNOWN error, instead of defaulting to 0.
     */
    protected ResponseData getResponseBodyData(retrofit2.Response<ResponseBody> response, ResponseError error) {
        ResponseData res = new ResponseData();
        if (response != null && response.body() != null) {

            try {
                String json = response.body().string();
                JSONObject obj = new JSONObject(json);
                Integer resCode = obj.getInt("resCode");
                String resText = obj.getString("resText");

                res.isCorrect = (resCode == 200);
                res.resCode = resCode;
                res.resText = resText;

                if (!res.isCorrect) {
                    res.error = getResponseCodeError(resCode, resText);
                }
            } catch (Throwable tx) {
                console.e("JSON_ERROR", "Could not parse malformed JSON: \"" + response.body() + "\"");

                tx.printStackTrace();
                res.error = new ResponseError(ResponseError.errorType.UNKNOWN, Main_App.getStr(R.string.error_unknown));

            }


        } else {
            res.error = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_INTERNET);
        }

        if (error != null) {
            res.error = error;
        }
        return res;
    }

    /**
     * Maps a server resCode to an error type. For example, 402 gives INVALID_INPUT, 0 and 500 give
     * UNABLE_CONNECT_SERVER, and an unlisted code such as 418 gives WRONG_RESPONSE_CODE. For code
     * 401, resText must be non-null, because equals is called on it.
     */
    protected static ResponseError getResponseCodeError(int code, String resText) {
        ResponseError res;

        switch (code) {
            case 404:
                res = new ResponseError(ResponseError.errorType.NOT_FOUND);
                break;
            case 403:
                res = new ResponseError(ResponseError.errorType.ALREADY_EXIST);
                break;
            case 402:
                res = new ResponseError(ResponseError.errorType.INVALID_INPUT);
                break;
            case 401:
                if (resText.equals("unauthorized")) {
                    res = new ResponseError(ResponseError.errorType.UN_AUTHORIZED);
                } else {
                    res = new ResponseError(ResponseError.errorType.WRONG_RESPONSE_CODE);
                }
                break;
            case 500:
                res = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_SERVER);
                break;
            case 0:
                res = new ResponseError(ResponseError.errorType.UNABLE_CONNECT_SERVER);
                break;
            default:
                res = new ResponseError(ResponseError.errorType.WRONG_RESPONSE_CODE);
                break;
        }

        return res;
    }

    /**
     * Returns null when the element is absent or cannot be read as an int, for example JSON null
     * or a non-numeric string. Conversion exceptions are caught here.
     */
    protected static Integer getIntObject(JsonElement obj) {
        if (obj != null) {
            try {
                return obj.getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when the element is absent or has no string form, such as a JSON object.
     * Numbers come back as their text, for example 5 as "5".
     */
    protected static String getStringObject(JsonElement obj) {
        if (obj != null) {
            try {
                return obj.getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A single JSON object becomes a one-element list. An array is round-tripped through org.json,
     * and each element is reparsed as a Gson JsonObject. An empty array gives an empty list. Null
     * input, JSON null, primitives, or any array element that is not an object make the whole
     * result null.
     */
    protected static ArrayList<JsonObject> getArrayObject(JsonElement data) {
        if (data != null) {
            ArrayList<JsonObject> list = new ArrayList<>();

            if (data.isJsonObject()) {
                JsonObject obj = data.getAsJsonObject();
                list.add(obj);
                return list;
            }
            else {
                try {
                    JSONArray arr = new JSONArray(data.toString());
                    for (int i=0; i <arr.length(); i++) {
                        JsonParser jp = new JsonParser();
                        JsonObject obj = jp.parse(arr.get(i).toString()).getAsJsonObject();
                        list.add(obj);
                    }
                    return list;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * An array yields its elements read with getString, and any failure makes the whole result
     * null. A JSON object gives an empty list, because getStringObject returns null for objects.
     */
    protected static ArrayList<String> getStringArrayObject(JsonElement data) {
        if (data != null) {
            ArrayList<String> list = new ArrayList<>();

            if (data.isJsonObject()) {
                JsonObject obj = data.getAsJsonObject();
                String text = getStringObject(obj);
                if (text != null) {
                    list.add(text);
                }
                return list;
            }
            else {
                try {
                    JSONArray arr = new JSONArray(data.toString());
                    for (int i=0; i <arr.length(); i++) {

                        String text = arr.getString(i);

                        if (text != null) {
                            list.add(text);
                        }
                    }
                    return list;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    console.e("ERROR INAPIIIII", "jsonerror");
                }
            }
        }
        return null;
    }

    /**
     * Returns the element only when it is a JSON object; anything else, including null, gives
     * null.
     */
    protected static JsonObject getJsonObject(JsonElement data) {
        if (data != null) {
            if (data.isJsonObject()) {
                return data.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Builds the common request parameters. access_code comes from the current user, fetched with
     * getCurrentUserData(true), and "start" is added only when positive. For example, start 20
     * adds "start"="20", while start 0 leaves the paging parameter out.
     */
    protected static RequestParam getDefaultRequestParam(int start, boolean isNeedAccessCode) {
        RequestParam request = new RequestParam();
        if (isNeedAccessCode) {
            obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);

            String accessCode = userData.accessCode;

            request.add("access_code", accessCode);

        }
        if (start>0) {
            request.add("start", String.valueOf(start));

        }

        return request;
    }

    protected static RequestParam getDefaultRequestParam(boolean isNeedAccessCode) {
        return getDefaultRequestParam(0, isNeedAccessCode);
    }

    /**
     * The no-argument form includes the access code and no start offset.
     */
    protected static RequestParam getDefaultRequestParam() {
        return getDefaultRequestParam(0, true);
    }

    /**
     * Replaces the data object with a list of obj_video built from "resData". Incorrect replies
     * and unparsable resData leave the data object untouched. size is always null because the
     * reply has no field for it.
     */
    protected static void getVideoObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            List<JsonObject> list_obj = getArrayObject(resData);
            if (list_obj != null) {
                List<obj_video> list = new ArrayList<>();
                for (JsonObject obj : list_obj) {
                    String id = getStringObject(obj.get("id"));
                    String filename = getStringObject(obj.get("filename"));
                    String video_url = getStringObject(obj.get("video_url"));
                    String thumb_url = getStringObject(obj.get("thumb_url"));
                    String category_id = getStringObject(obj.get("category_id"));
                    String title = getStringObject(obj.get("title"));
                    String description = getStringObject(obj.get("description"));
                    String date_created = getStringObject(obj.get("date_created"));
                    String duration = getStringObject(obj.get("duration"));
                    String views = getStringObject(obj.get("views"));
                    String size = null;
                    String small_thumb_url = getStringObject(obj.get("small_thumb_url"));

                    obj_video video = new obj_video(id, filename, video_url, thumb_url, category_id, title, description, date_created, duration, views, size, small_thumb_url);
                    list.add(video);

                }

                data.setDataObject(list);
            }
        }
    }

    /**
     * Builds obj_arayeshgah entries from "resData". Each one takes the first object of "owner" as
     * its user, "options" as a string array, and "fields" as title/value pairs. Absent parts
     * default to an empty obj_user and empty arrays.
     */
    protected static void getArayeshgahObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            List<JsonObject> list_obj = getArrayObject(resData);
            if (list_obj != null) {
                List<obj_arayeshgah> list = new ArrayList<>();
                for (JsonObject obj : list_obj) {
                    String id = getStringObject(obj.get("id"));
                    String title = getStringObject(obj.get("title"));
                    String description = getStringObject(obj.get("description"));
                    String avatar = getStringObject(obj.get("avatar"));
                    String address = getStringObject(obj.get("address"));
                    String mapLocation = getStringObject(obj.get("map_location"));


                    obj_user user = new obj_user();

                    List<JsonObject> user_obj = getArrayObject(obj.get("owner"));
                    if (user_obj != null && !user_obj.isEmpty()) {
                        user = getUserObject(user_obj).get(0);
                    }

                    String[] options = new String[]{};
                    List<String> option_list = getStringArrayObject(obj.get("options"));
                    if (option_list != null) {
                        // The zero-length array passed in makes toArray allocate a new array sized
                        // to the list.
                        options = option_list.toArray(options);
                    }

                    obj_arayeshgah_field[] fields = new obj_arayeshgah_field[]{};
                    List<JsonObject> fields_obj = getArrayObject(obj.get("fields"));
                    if (fields_obj != null) {
                        List<obj_arayeshgah_field> fields_list = new ArrayList<>();
                        for (JsonObject _obj : fields_obj) {
                            String title_field = getStringObject(_obj.get("title"));
                            String value_field = getStringObject(_obj.get("value"));
                            obj_arayeshgah_field arayeshgah_field = new obj_arayeshgah_field(title_field, value_field);
                            fields_list.add(arayeshgah_field);
                        }
                        fields = fields_list.toArray(fields);
                    }

                    obj_arayeshgah arayeshgah = new obj_arayeshgah(id, title, description, avatar, address, mapLocation, user, options, fields);
                    list.add(arayeshgah);
                }

                data.setDataObject(list);
            }
        }
    }

    /**
     * Unlike getVideoObject, this sets the data object even when parsing gives null.
     */
    protected static void getItemObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            List<obj_global_item> list = getItemObject(resData);
            data.setDataObject(list);
        }
    }

    /**
     * liked and published become true for 1, false for any other integer, and null when missing or
     * not numeric. The server key "commentsCount" fills comments_count. The author comes from the
     * first object under "user", and defaults to an empty obj_user.
     */
    protected static List<obj_global_item> getItemObject(JsonElement element) {
        List<JsonObject> list_obj = getArrayObject(element);
        List<obj_global_item> list = null;
        if (list_obj != null) {
            list = new ArrayList<>();
            for (JsonObject obj : list_obj) {
                String id = getStringObject(obj.get("id"));
                String title = getStringObject(obj.get("title"));
                String link = getStringObject(obj.get("link"));
                String image = getStringObject(obj.get("image"));
                String body_preview = getStringObject(obj.get("body_preview"));
                String body = getStringObject(obj.get("body"));
                String postdate = getStringObject(obj.get("postdate"));
                String image_small = getStringObject(obj.get("image_small"));
                String likesCount = getStringObject(obj.get("likesCount"));
                Boolean isLiked = null;
                Integer liked_tmp = getIntObject(obj.get("liked"));
                if (liked_tmp!=null) {
                    isLiked = liked_tmp == 1;
                }
                String item_url = getStringObject(obj.get("item_url"));
                Boolean isPublished = null;
                Integer published_tmp = getIntObject(obj.get("published"));
                if (published_tmp != null) {
                    isPublished = published_tmp == 1;
                }
                String comments_count = getStringObject(obj.get("commentsCount"));

                obj_user user = new obj_user();

                List<JsonObject> user_obj = getArrayObject(obj.get("user"));
                if (user_obj != null && !user_obj.isEmpty()) {
                    user = getUserObject(user_obj).get(0);
                }

                obj_global_item item = new obj_global_item(id, title, link, image, body_preview, body, user, postdate, image_small, likesCount, isLiked, item_url, isPublished, comments_count);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * A null input list gives null. Null entries are skipped, so the result can be shorter than
     * the input.
     */
    protected static List<obj_user> getUserObject(List<JsonObject> list_obj) {
        List<obj_user> list = null;
        if (list_obj != null) {
            list = new ArrayList<>();

            for (JsonObject obj : list_obj) {
                obj_user user = getUserObject(obj);
                if (user != null) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * Builds a user from a profile object. The access code is always set to an empty string, so a
     * user parsed from a reply never carries credentials. "followed" is kept as a string rather
     * than converted to a boolean.
     */
    protected static obj_user getUserObject(JsonObject obj) {
        obj_user user = null;
        if (obj != null) {
            String id = getStringObject(obj.get("id"));
            String username = getStringObject(obj.get("username"));
            String fullname = getStringObject(obj.get("fullname"));
            String avatar = getStringObject(obj.get("avatar"));
            String tel = getStringObject(obj.get("tel"));
            String email = getStringObject(obj.get("email"));
            String about = getStringObject(obj.get("about"));
            String address = getStringObject(obj.get("address"));
            String regdate = getStringObject(obj.get("regdate"));
            String isFollowed = getStringObject(obj.get("followed"));
            String followerCount = getStringObject(obj.get("followerCount"));
            String followedCount = getStringObject(obj.get("followedCount"));
            String itemCount = getStringObject(obj.get("itemCount"));
            String likeCount = getStringObject(obj.get("likeCount"));

            String accessCode = "";

            user = new obj_user(id, username, accessCode, fullname, avatar, "", tel, email, about, address, regdate, isFollowed, followerCount, followedCount, itemCount, likeCount);
        }

        return user;
    }

    /**
     * Sets the data object even when resData could not be parsed into a list, so it may become
     * null.
     */
    protected static void getUserObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            List<JsonObject> list_obj = getArrayObject(resData);
            List<obj_user> list = getUserObject(list_obj);

            data.setDataObject(list);
        }
    }

    protected static void getUserBoardObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            List<obj_user_board> list = getUserBoardObject(resData);
            data.setDataObject(list);
        }
    }

    /**
     * subscribed becomes true for 1, false for any other integer, and null when missing. The board
     * owner is the first object under "user", and defaults to an empty obj_user.
     */
    protected static List<obj_user_board> getUserBoardObject(JsonElement element) {
        ArrayList<JsonObject> list_obj = getArrayObject(element);
        ArrayList<obj_user_board> list = null;
        if (list_obj != null) {
            list = new ArrayList<>();
            for (JsonObject obj : list_obj) {
                String id = getStringObject(obj.get("id"));
                String category_id = getStringObject(obj.get("category_id"));
                String title = getStringObject(obj.get("title"));
                String description = getStringObject(obj.get("description"));
                String itemCount = getStringObject(obj.get("itemCount"));
                String followerCount = getStringObject(obj.get("followerCount"));
                Boolean isSubscribed = null;
                Integer isSubscribed_tmp = getIntObject(obj.get("subscribed"));
                if (isSubscribed_tmp != null) {
                    isSubscribed = isSubscribed_tmp == 1;
                }

                obj_user user = new obj_user();

                List<JsonObject> user_obj = getArrayObject(obj.get("user"));
                if (user_obj != null && !user_obj.isEmpty()) {
                    user = getUserObject(user_obj).get(0);
                }

                obj_user_board board = new obj_user_board(id, category_id, title, description, itemCount, followerCount, isSubscribed, user);
                list.add(board);
            }
        }
        return list;
    }

}
