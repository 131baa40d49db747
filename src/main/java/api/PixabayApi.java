package api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The Pixabay image search, at the app's server setting. */
public interface PixabayApi {

    static PixabayApi getInstance() {
        // Shares ApiClient's Retrofit, so it also follows changes to the server setting.
        return ApiClient.retrofit().create(PixabayApi.class);
    }

    @GET("api/")
    Call<PixabayResponse> search(@Query("key") String key, @Query("q") String query, @Query("page") int page, @Query("per_page") int perPage);
}
