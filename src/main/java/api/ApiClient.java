package api;

import android.os.Handler;
import android.os.Looper;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the Unsplash search API, at the app's server setting (MyApplication.baseUrl).
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();
    private static Retrofit retrofit;

    public interface UnsplashApi {
        @GET("search/photos")
        Call<SearchResponse> searchPhotos(@Query("query") String query, @Query("page") int page, @Query("per_page") int perPage);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public UnsplashApi getApi() {
        // A new proxy on every call, built on the Retrofit for the current server setting.
        return retrofit().create(UnsplashApi.class);
    }

    /** One Retrofit for the current server setting; callbacks come on the main thread, as on Android. */
    static synchronized Retrofit retrofit() {
        // Rebuilt when MyApplication.baseUrl changes, so later calls reach the new server.
        // Retrofit requires the base URL to end in "/".
        if (retrofit == null || !retrofit.baseUrl().toString().equals(MyApplication.baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.baseUrl)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
