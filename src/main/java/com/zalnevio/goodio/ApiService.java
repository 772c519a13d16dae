package com.zalnevio.goodio;

import d.b.i_2;

import com.zalnevio.goodio.models.VideoItem;

import i.q.b_2;
import i.q.c_2;
import i.q.d_2;
import i.q.e_2;
import i.q.j_2;
import i.q.m;
import i.q.o;
import i.q.p;
import i.q.r;
import i.q.u;
import i.q.v;

import java.util.List;
import java.util.Map;

/**
 * Request definitions shared by the app; ProfileFragment and PushRegistrar pass full URLs,
 * including query parameters, to the methods that take a URL argument.
 */
public interface ApiService {

    @e_2("rest2.php")
    i.b_2<List<VideoItem>> getFeed(@r("feed") String feed,
                                       @r("offset") int offset,
                                       @r("limit") Integer limit,
                                       @r("slug") String category,
                                       @r("words") String words,
                                       @r("userContentType") String type,
                                       @r("url") String notused);

    /**
     * Takes no arguments; ProfileFragment subscribes to it and shows the result in a dialog.
     */
    @m("/api/User/EmailPaymentConfirmation")
    d.b.o<f.e0> emailPaymentConfirmation();

    @e_2
    i.b_2<String> fetchText(@v String url);

    /**
     * Callers pass a map of plain-text parts keyed by server field name, with the action chosen by
     * a query parameter in the URL.
     */
    @m
    @j_2
    i.b_2<String> postForm(@v String url, @p Map<String, f.c0> map);

    @m
    @j_2
    d.b.o<c.b.d.o> uploadFile(@v String url, @o f.x.b_2 file, @o("name") f.c0 name);

    @m("account/content?a=delete")
    @d_2
    d.b.o<c.b.d.o> deleteContent(@r("apiKey") String apiKey, @b_2("fid") Integer fid);

    @e_2
    i.b_2<c.b.d.o> fetchJson(@v String url);

    @e_2("rest2.php")
    i.b_2<c.b.d.i_2> fetchRest(@r("url") String url);

    @m
    @j_2
    i.b_2<c.b.d.o> postJson(@v String url, @p Map<String, f.c0> map);

    @m("/api/Media/SetVideoData")
    @d_2
    d.b.o<c.b.d.o> setVideoData(@c_2 Map<String, String> map, @r("mid") Integer mid, @r("sid") String sid);

    @m("/api/Media/UploadClosedCaptions")
    @j_2
    d.b.o<c.b.d.o> uploadClosedCaptions(@o f.x.b_2 filePart, @o("filename") f.c0 fileName, @o("language") f.c0 language, @r("mid") Integer mid, @r("sid") String sid, @r("filename") String sessionId, @r("apiKey") String apiKey);

    @e_2("/api/Media/GetClosedCaptions")
    d.b.o<c.b.d.o> getClosedCaptions(@r("mid") Integer mid,
                              @r("sid") String sid, @r("language") String language,
                              @r("apiKey") String apiKey);

    @e_2("/api/Media/ContentAgreement")
    @u
    i_2<i.l<f.e0>> getContentAgreement(@r("mid") Integer mediaId, @r("sid") String sid);

    @e_2("/api/User/GetSubscriptions")
    d.b.o<c.b.d.o> getSubscriptions();

    @e_2("login.php")
    i.b_2<String[]> login(@r("gus") String gus);

    /**
     * ProfileFragment reads each element's countryName and countryID and caches the list's text
     * form.
     */
    @e_2
    i.b_2<List<c.b.d.o>> fetchCountries(@v String url);
}
