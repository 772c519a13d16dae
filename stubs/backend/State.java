/*
 * Holds the backend's data in insertion-ordered maps keyed by id, built from a seed JSON read by
 * Gson. Each construction gives every user a fresh 32-hex-digit apiKey and every video a fresh
 * 12-hex-digit key. Request handlers then change the package-visible maps and lists directly, and
 * nextId returns one more than the largest key, or 1 for an empty map. A caller is identified by
 * an "sid" cookie found in sessions, or else by apiKey. The JSON builders add live vote sums from
 * votes and subscriber counts from every user's subs set, so those figures follow the changed
 * state.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in backend knows: loaded from the seed file at each start, then changed in memory
 * by the requests (sessions, votes, comments, subscriptions, captions, uploads, sent mail).
 */
final class State {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Host of the links the backend hands out; the app sends every host to this server. */
    static final String HOST = "https://videos.example/";
    static final List<String> STATUSES = List.of("not submitted", "pending", "rumbling", "live");

    static final class User {
        int id;
        String username, password, email, name, phone, address1, address2, city, stateprov, postalcode,
                countryID, paymethod, payinfo, socialId, pic, birthday, apiKey;
        boolean validated, featured;
        double balance, external, site, partners, cpm;
        Set<String> subs = new LinkedHashSet<>();
    }

    /** type 1: a media channel, 3: a user's channel (2 is a user, as the follow screens number them). */
    static final class Channel {
        int id, type, owner, subscribers;
        String name, slug, thumb;
        boolean featured;
    }

    static final class Video {
        int id, user, channel, mc, views, score, shares, plays, extViews, revenue;
        String title, description, tags, date, duration, status, thumb, externalUrl, key;
        boolean pick;
    }

    static final class Comment {
        int id, video, user, score, reply;
        String text, date;
        boolean deleted;
    }

    static final class Caption {
        int video, user;
        String language, filename, content;
    }

    private static final class Seed {
        JsonArray countries;
        List<User> users;
        List<Channel> channels;
        List<Video> videos;
        List<Comment> comments;
    }

    private final SecureRandom random = new SecureRandom();
    final JsonArray countries;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Video> videos = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String[]> challenges = new HashMap<>();
    /** "type:id" of the content to the votes on it, user id to +1 or -1. */
    final Map<String, Map<Integer, Integer>> votes = new HashMap<>();
    /** Video id to its captions by language; staged are uploaded captions not yet saved to a video. */
    final Map<Integer, Map<String, Caption>> captions = new HashMap<>();
    final Map<String, Caption> stagedCaptions = new HashMap<>();
    final Map<String, byte[]> thumbs = new HashMap<>();
    final Map<String, Integer> thumbOwners = new HashMap<>();
    /** Push registration id to its type and user id. */
    final Map<String, String[]> pushTokens = new LinkedHashMap<>();
    /** Each sent mail as {to, subject}; newsletter entries as {name, email, list}; payouts as {user id, amount}. */
    final List<String[]> mail = new ArrayList<>();
    final List<String[]> newsletter = new ArrayList<>();
    final List<String[]> payouts = new ArrayList<>();

    State(String seedPath) throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        countries = seed.countries;
        for (User u : seed.users) {
            u.apiKey = token(16);
            users.put(u.id, u);
        }
        for (Channel c : seed.channels) channels.put(c.id, c);
        for (Video v : seed.videos) {
            v.key = token(6);
            videos.put(v.id, v);
        }
        for (Comment c : seed.comments) comments.put(c.id, c);
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    int nextId(Map<Integer, ?> map) {
        return map.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
    }

    String newSession(User u) {
        String sid = token(16);
        sessions.put(sid, u.id);
        return sid;
    }

    /** The user of the "sid" cookie, else the user whose apiKey was passed. */
    User user(String cookies, String apiKey) {
        if (cookies != null) {
            for (String pair : cookies.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) return users.get(sessions.get(kv[1]));
            }
        }
        return users.values().stream().filter(u -> u.apiKey.equals(apiKey)).findFirst().orElse(null);
    }

    User byLogin(String login) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(login.trim())
                || (u.email != null && u.email.equalsIgnoreCase(login.trim()))).findFirst().orElse(null);
    }

    // The sign-in check the app's Utils.buildAuthToken answers, worked out here over the stored password
    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String authToken(String[] challenges, String password) {
        String a = md5(challenges[0] + password), b = md5(challenges[2] + password);
        for (int i = 0; i < 128; i++) {
            a = md5(a + password);
            b = md5(b + password);
        }
        return md5(a + challenges[1]) + "," + b + "," + challenges[1];
    }

    static List<String> tags(Video v) {
        List<String> out = new ArrayList<>();
        for (String t : (v.tags == null ? "" : v.tags).split(",")) if (!t.isBlank()) out.add(t.trim().toLowerCase());
        return out;
    }

    static String pageUrl(Video v) {
        return HOST + "v" + Integer.toString(v.id, 36) + "-" + v.title.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".html";
    }

    int subscribers(String key) {
        return (int) users.values().stream().filter(u -> u.subs.contains(key)).count();
    }

    static int subscribed(User me, String key) {
        return me != null && me.subs.contains(key) ? 1 : 0;
    }

    JsonObject voteInfo(int type, int id, int base, User me) {
        Map<Integer, Integer> cast = votes.getOrDefault(type + ":" + id, Map.of());
        JsonObject o = new JsonObject();
        o.addProperty("score", base + cast.values().stream().mapToInt(Integer::intValue).sum());
        o.addProperty("votes", cast.size());
        o.addProperty("content_id", id);
        o.addProperty("content_type", type);
        o.addProperty("user_vote", me == null ? 0 : cast.getOrDefault(me.id, 0));
        return o;
    }

    static String timeAgo(String date) {
        long minutes = Math.max(0, Duration.between(LocalDateTime.parse(date, DATE), LocalDateTime.now()).toMinutes());
        long[] sizes = {525600, 43200, 1440, 60, 1};
        String[] names = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++) {
            long n = minutes / sizes[i];
            if (n > 0 || i == sizes.length - 1) return n + " " + names[i] + (n == 1 ? "" : "s");
        }
        return "";
    }

    /** A video as the feeds send it, with the VideoItem keys, seen by the signed-in user me (or null). */
    JsonObject videoJson(Video v, User me) {
        User up = users.get(v.user);
        Channel ch = channels.get(v.channel);
        String f36 = Integer.toString(v.id, 36);
        JsonObject o = new JsonObject();
        o.addProperty("mediaId", v.id);
        o.addProperty("fid", v.id);
        o.addProperty("fid36", f36);
        o.addProperty("title", v.title);
        o.addProperty("mediaDescription", v.description);
        o.addProperty("username", up.username);
        o.addProperty("userId", up.id);
        o.addProperty("date", v.date);
        o.addProperty("timeAgo", timeAgo(v.date));
        o.addProperty("duration", v.duration);
        o.addProperty("videoLength", Arrays.stream(v.duration.split(":")).mapToLong(Long::parseLong).reduce(0, (a, b) -> a * 60 + b));
        o.addProperty("views", v.views);
        o.addProperty("shares", v.shares);
        o.addProperty("tags", v.tags);
        o.addProperty("apiAccessKey", v.key);
        o.addProperty("pageURL", pageUrl(v));
        o.addProperty("mediaURL", HOST + "video/" + f36 + ".mp4");
        o.addProperty("vUrl", HOST + "video/" + f36 + ".mp4");
        o.addProperty("eUrl", HOST + "embed/v" + f36 + "/");
        o.addProperty("thumbnailURL", v.thumb);
        o.addProperty("tUrl", v.thumb);
        o.addProperty("profileUrl", up.pic == null || up.pic.isEmpty() ? "NA" : up.pic);
        o.addProperty("channelId", ch == null ? 0 : ch.id);
        o.addProperty("channelUrl", ch == null ? up.username : ch.slug);
        o.addProperty("subscriberCount", ch == null ? subscribers("u:" + up.id) : ch.subscribers + subscribers("c:" + ch.id));
        o.addProperty("isSubscribed", ch == null ? 0 : subscribed(me, "c:" + ch.id));
        o.addProperty("isSubscribedToUser", subscribed(me, "u:" + up.id));
        JsonObject count = new JsonObject();
        count.addProperty("count", comments.values().stream().filter(c -> c.video == v.id && !c.deleted).count());
        o.add("commentsCount", count);
        o.add("rumblesVotes", voteInfo(1, v.id, v.score, me));
        // Both shapes the app reads: VideoItem's videoStats and the video screen's MediaStats
        JsonObject stats = new JsonObject(), site = new JsonObject(), external = new JsonObject();
        stats.addProperty("revenue", v.revenue);
        stats.addProperty("rumble_plays", v.plays);
        stats.addProperty("youtube_views", v.extViews);
        site.addProperty("plays_1", v.plays);
        site.addProperty("views", v.views);
        site.addProperty("revenue", v.revenue);
        external.addProperty("views", v.extViews);
        external.addProperty("revenue", 0);
        stats.add("rumble", site);
        stats.add("youtube", external);
        o.add("videoStats", stats);
        JsonObject status = new JsonObject();
        status.addProperty("id", STATUSES.indexOf(v.status));
        status.addProperty("name", v.status);
        status.addProperty("sname", v.status);
        o.add("status", status);
        return o;
    }

    /** A comment with the keys Comment and the video screen read. */
    JsonObject commentJson(Comment c, User me) {
        User author = users.get(c.user);
        JsonObject o = new JsonObject(), ext = new JsonObject();
        o.addProperty("c_id", c.id);
        o.addProperty("c_comment", c.text);
        o.addProperty("c_date", LocalDateTime.parse(c.date, DATE).atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
        o.addProperty("c_deleted", c.deleted ? "1" : "0");
        o.addProperty("username", author.username);
        // Comment puts the "https:" back in front; the video screen shows initials for this path
        o.addProperty("profilePicURL", author.pic == null ? "/i/profile-unknown.gif" : author.pic.replaceFirst("^https?:", ""));
        JsonObject vote = voteInfo(2, c.id, c.score, me);
        o.addProperty("c_score", vote.get("score").getAsInt());
        o.addProperty("user_vote", vote.get("user_vote").getAsInt());
        ext.addProperty("notify", false);
        ext.add("rumbles_vote", vote);
        o.add("extData", ext);
        return o;
    }

    /** A channel ("c:id") or a user ("u:id") as the follow screens' Featured rows. */
    JsonObject featured(String key, User me) {
        int id = Integer.parseInt(key.substring(2));
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        if (key.startsWith("c:")) {
            Channel c = channels.get(id);
            o.addProperty("name", c.name);
            o.addProperty("slug", c.slug);
            o.addProperty("thumb", c.thumb == null ? "" : c.thumb);
            o.addProperty("type", c.type);
        } else {
            User u = users.get(id);
            o.addProperty("name", u.username);
            o.addProperty("slug", u.username);
            o.addProperty("thumb", u.pic == null ? "" : u.pic);
            o.addProperty("type", 2);
        }
        o.addProperty("userIsSubscribed", subscribed(me, key) == 1);
        return o;
    }

    /** The profile with the keys of both readers: User (through Gson) and NavigationActivity. */
    JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("username", u.username);
        o.addProperty("apiKey", u.apiKey);
        String[][] texts = {{"name", u.name}, {"email", u.email}, {"address", u.address1}, {"address1", u.address1},
                {"address2", u.address2}, {"city", u.city}, {"stateprov", u.stateprov}, {"postalcode", u.postalcode},
                {"countryID", u.countryID}, {"countryId", u.countryID}, {"phone", u.phone}, {"paymethod", u.paymethod},
                {"payinfo", u.payinfo}, {"validated", u.validated ? "1" : "0"}};
        for (String[] t : texts) o.addProperty(t[0], t[1] == null ? "" : t[1]);
        if (u.pic != null) o.addProperty("pictureUrl", u.pic);
        if (u.socialId != null) o.addProperty("facebookId", u.socialId);
        o.addProperty("isValidated", u.validated);
        o.addProperty("balance", u.balance);
        o.addProperty("subscriptions_count", u.subs.size());
        return o;
    }
}
