/*
 * Builds the URLs for the banner JSON file, for versioned database content and for
 * featured-category requests, and sends downloads and page fetches. versionedUrl chooses a legacy
 * or a current query format from a boolean resource. appendQuery then attaches that query to the
 * database content endpoint. featuredCategoryRequest maps the device locale to a lang parameter,
 * with special codes for Chinese variants.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.listeners.ProgressListener;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.RequestDispatcher;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BannerUrls {

    public static String cacheKey;
    public static String cacheValue;

    public static String bannersUrl( Context ctx, String cid ) {

        // The single-argument URLEncoder.encode uses the platform default charset. A cid of "a b"
        // gives "banners_cid_a+b.json".
        return ApiEndpoint.getBaseUrl() + "v1/static/banners_cid_" + URLEncoder.encode( cid ) + ".json";
    }

    public static String versionedUrl( String pageId, int databaseVersion ) {

        String query;

        // The legacy form sends the configured cid and the raw pageId. The current form adds a
        // language suffix to pageId, e.g. version 12 and "home" on English gives
        // "version=12&pid=home_en&legacy=0".
        if( Controller.getContext().getResources().getBoolean( R.bool.CONFIG_legacy_database_endpoint_enable ) ) {
            query = "method=db_with_version&cid=" + Controller.getContext().getString( R.string.cid ) + "&v=" + databaseVersion + "&pid=" + pageId;
        }
        else {
            query = "version=" + databaseVersion + "&pid=" + withLanguage( pageId ) + "&legacy=0";
        }

        return ( appendQuery( query ) );
    }

    public static String appendQuery( String query ) {

        String url = ApiEndpoint.database_content.getUrl();
        // The endpoint URL must be non-empty, since its last character is read here.
        char lastChar = url.charAt( url.length() - 1 );
        // Strip a trailing separator before appending the query
        if( File.separatorChar == lastChar ) {
            url = url.substring( 0, url.length() - 1 );
        }
        return url + ( url.contains( "?" ) ? "&" : "?" ) + query;
    }

    public static void downloadFile( Context ctx, File target, String uri, ProgressListener pl, FinishCallback callback ) {

        // The override has an empty body, so the download request carries no conditional headers.
        FileDownloader downloader = new FileDownloader( target, uri, pl, callback ) {

            @Override
            protected void addConditionalHeaders( HttpURLConnection conn ) {

            }
        };
        // 20 minutes is 1,200,000 ms, which fits in an int.
        downloader.setReadTimeout( (int) TimeUnit.MINUTES.toMillis( 20 ) );
        RequestDispatcher.dispatch( downloader );
    }

    public static void fetchPage( String pageId, int databaseVersion, EventCallback callback ) {

        String url = versionedUrl( pageId, databaseVersion );

        ApiRequest.create( Controller.getContext(), url )
                .setResponseListener( callback )
                .get()
                .send();
    }

    /**
     * zh_CN maps to "zhhans", zh_TW and zh_HK map to "zhhant", and any other locale sends its
     * language code, e.g. "fr". The pageId is sent as the cid parameter.
     */
    public static ApiRequest featuredCategoryRequest( String pageId ) {

        Map<String, Object> params = new HashMap<String, Object>();

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if( locale.toString().equals( "zh_CN" ) ) {
            lang = "zhhans";
        }
        else if( locale.toString().equals( "zh_TW" ) || locale.toString().equals( "zh_HK" ) ) {
            lang = "zhhant";
        }

        params.put( "lang", lang );
        params.put( "cid", pageId );
        params.put( "legacy", 0);
        params.put( "method", "pid_featured_category_json");

        return EbApiRequest.create( ApiEndpoint.info_cluster_guides ).get().setParams( params );
    }

    private static String withLanguage( String pageId ) {

        // Only a non-empty pageId without "_" gets the suffix. "home" becomes "home_en", while
        // "home_fr" is left unchanged.
        if( !TextUtils.isEmpty( pageId ) && !pageId.contains( "_" ) ) {
            pageId += "_" + Locale.getDefault().getLanguage();
        }

        return pageId;
    }
}
