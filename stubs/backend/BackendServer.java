package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves each path the app calls from the state it keeps (see State and stubs/backend/seed.json).
 * The app sends every host it names to this server, so only the path and query pick the call, and
 * the reply keys are the ones its callers read. Signed-in calls are recognised by the "sid" cookie
 * that login.php sets.
 */
public final class BackendServer {
    private static final Pattern COMMENT_ADD = Pattern.compile("api/Media\\.f([0-9a-z]+)\\.([^/]*)/CommentAdd");
    private static final Pattern VOTE = Pattern.compile("api/(?:Rumbles|Clamors)Voting/(UpVote|DownVote)");
    private static final Pattern VIDEO_FILE = Pattern.compile("video/([0-9a-z]+)\\.mp4");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final State state;

    /** A reply: status, content type, body and the session cookie to set, if any. */
    private static final class Reply {
        int status;
        String type, cookie;
        byte[] body;
    }

    private BackendServer(String seedPath) throws IOException {
        state = new State(seedPath);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server seeded from stubs/backend/seed.json, read from the working directory. */
    public static BackendServer start() {
        return start("stubs/backend/seed.json");
    }

    public static BackendServer start(String seedPath) {
        try {
            return new BackendServer(seedPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The push tokens registered, by token: {type, user id}. */
    public Map<String, String[]> pushTokens() {
        return state.pushTokens;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Form form = Form.parse(exchange);
            Headers headers = exchange.getRequestHeaders();
            String cookies = headers.containsKey("Cookie") ? String.join(";", headers.get("Cookie")) : null;
            synchronized (state) {
                State.User me = state.user(cookies, form.get("apiKey"));
                reply = route(exchange.getRequestURI().getPath().replaceFirst("^/+", ""), form, me);
            }
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        if (reply.cookie != null) exchange.getResponseHeaders().add("Set-Cookie", "sid=" + reply.cookie + "; Path=/");
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Reply route(String path, Form f, State.User me) {
        Matcher m;
        if ((m = COMMENT_ADD.matcher(path)).matches()) return commentAdd(m.group(1), m.group(2), f, me);
        if ((m = VOTE.matcher(path)).matches()) return vote(m.group(1).equals("UpVote") ? 1 : -1, f, me);
        if (path.startsWith("api/User/")) return user(path.substring(9), f, me);
        if (path.startsWith("api/Media/")) return media(path.substring(10), f, me);
        if ((m = VIDEO_FILE.matcher(path)).matches()) {
            // each video's media file, under the mediaURL its feeds give (My Videos downloads it)
            State.Video v = state.videos.get(Integer.parseInt(m.group(1), 36));
            return v == null ? error(404, "Not found: " + path) : reply(200, "video/mp4", mp4(v));
        }
        if (path.startsWith("thumbs/") && state.thumbs.containsKey(path.substring(7))) {
            // the uploaded thumbnails, under the links SetVideoData gives the videos
            byte[] image = state.thumbs.get(path.substring(7));
            return reply(200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
        }
        switch (path) {
            case "rest2.php": return rest(f, me);
            case "login.php": return f.has("u") ? login(f) : challenge(f);
            case "register.php": return register(f.get("a"), f);
            case "sendy.php": return newsletter(f);
            case "account/overview": return overview(me);
            case "account/address": return address(f, me);
            case "account/content": return deleteContent(f, me);
            case "api/v0/Media.Featured.mrss": return featuredList(me);
            case "api/PushNotification.php": return push(f, me);
            case "upload.php": return uploadThumbnail(f, me);
            default: return error(404, "Not found: " + path);
        }
    }

    // --- rest2.php: PagedMediaSource's feeds, VideoDetailPresenter, NotificationHandler, profile and countries

    private Reply rest(Form f, State.User me) {
        // LoginManager.loadAccountInfo and NavigationActivity.fetchProfileInfo
        if (f.has("profileInfo")) return me == null ? error(200, "You must be logged in.") : json(state.profile(me));
        // Utils.loadProfilePicture: the picture URL as text
        if (f.has("profilePicture")) return text(me == null || me.pic == null ? "" : me.pic);
        // ProfileFragment, ProfileEditActivity: [{countryID, countryName}]
        if (f.has("countries")) return json(state.countries);
        JsonArray out = new JsonArray();
        State.Video base = state.videos.get(f.num("fid"));
        // VideoDetailPresenter.loadRelatedVideos: live videos sharing the most tags with fid
        if (f.has("related")) {
            if (base == null) return json(out);
            List<String> tags = State.tags(base);
            state.videos.values().stream().filter(v -> v != base && v.status.equals("live"))
                    .sorted(Comparator.comparingLong((State.Video v) -> -State.tags(v).stream().filter(tags::contains).count())
                            .thenComparing(v -> v.date, Comparator.reverseOrder()))
                    .limit(f.num("limit") > 0 ? f.num("limit") : 8).forEach(v -> out.add(state.videoJson(v, me)));
            return json(out);
        }
        // VideoDetailPresenter.loadComments
        if (f.has("comment")) {
            state.comments.values().stream().filter(c -> base != null && c.video == base.id)
                    .forEach(c -> out.add(state.commentJson(c, me)));
            return json(out);
        }
        // the feeds (feed, slug, words, userContentType, url) paged by a 1-based offset and a limit;
        // url alone (fetchRest) gives the video of that page
        List<State.Video> list = feed(f, me);
        int from = Math.min(list.size(), Math.max(0, f.num("offset") - 1));
        int limit = f.num("limit") > 0 ? f.num("limit") : 15;
        list.subList(from, Math.min(list.size(), from + limit)).forEach(v -> out.add(state.videoJson(v, me)));
        // the uploader's own videos carry their dates as year-day-month, as MyVideosAdapter reads them
        if (f.get("userContentType") != null) {
            out.forEach(v -> v.getAsJsonObject().addProperty("date", LocalDateTime.parse(v.getAsJsonObject().get("date").getAsString(), State.DATE)
                    .format(DateTimeFormatter.ofPattern("yyyy-dd-MM HH:mm:ss"))));
        }
        return json(out);
    }

    private List<State.Video> feed(Form f, State.User me) {
        String type = f.get("userContentType"), feed = f.get("feed"), slug = f.get("slug"), words = f.get("words"), url = f.get("url");
        Stream<State.Video> s = state.videos.values().stream();
        if (type != null) {
            // my videos (MyVideosFragment, MyVideosPagerFragment): all, or one status
            if (me == null) return List.of();
            s = s.filter(v -> v.user == me.id && (type.equals("all") || type.equals(v.status)));
        } else {
            s = s.filter(v -> v.status.equals("live"));
        }
        if ("editor-picks".equals(feed)) {
            s = s.filter(v -> v.pick);
        } else if ("subscriptions".equals(feed)) {
            s = s.filter(v -> me != null && (me.subs.contains("u:" + v.user) || me.subs.contains("c:" + v.channel) || me.subs.contains("c:" + v.mc)));
        } else if (feed != null && !feed.equals("latest") && !feed.equals("trending")) {
            return List.of();
        }
        if (slug != null && !slug.isEmpty()) {
            // a channel's slug, or for a video without a channel its uploader's name
            State.Channel ch = state.channels.values().stream().filter(c -> c.slug.equalsIgnoreCase(slug)).findFirst().orElse(null);
            s = s.filter(v -> ch != null ? v.channel == ch.id || v.mc == ch.id : state.users.get(v.user).username.equalsIgnoreCase(slug));
        }
        if (words != null && !words.isBlank()) {
            String[] terms = words.toLowerCase().trim().split("\\s+");
            s = s.filter(v -> {
                String text = (v.title + " " + v.description + " " + v.tags).toLowerCase();
                return Stream.of(terms).allMatch(text::contains);
            });
        }
        if (url != null) s = s.filter(v -> State.pageUrl(v).replaceFirst("^\\w+://[^/]*", "").equals(url.replaceFirst("^\\w+://[^/]*", "")));
        Comparator<State.Video> order = "trending".equals(feed)
                ? Comparator.comparingInt((State.Video v) -> -v.views) : Comparator.comparing((State.Video v) -> v.date).reversed();
        return s.sorted(order).collect(Collectors.toList());
    }

    // --- login.php: LoginManager's challenge/response sign-in

    private Reply challenge(Form f) {
        String[] challenges = {state.token(16), state.token(16), state.token(16)};
        state.challenges.put(String.valueOf(f.get("gus")).trim().toLowerCase(), challenges);
        JsonArray out = new JsonArray();
        for (String c : challenges) out.add(c);
        return json(out);
    }

    private Reply login(Form f) {
        String login = f.get("u");
        State.User u = state.byLogin(login);
        String[] issued = state.challenges.remove(login.trim().toLowerCase());
        JsonObject o = new JsonObject();
        if (u == null || issued == null || u.password == null || !State.authToken(issued, u.password).equals(f.get("p"))) {
            o.addProperty("userid", 0);
            return json(o);
        }
        o.addProperty("userid", u.id);
        o.addProperty("username", u.username);
        // a user without a picture gets none: the app loads what it is given as an image path
        if (u.pic != null) o.addProperty("profilePic", u.pic);
        o.addProperty("subscriptions_count", u.subs.size());
        Reply r = json(o);
        r.cookie = state.newSession(u);
        return r;
    }

    // --- register.php: LoginFragment's sign-up steps, ProfileEditActivity.checkEmail

    private Reply register(String action, Form f) {
        if ("check_username".equals(action)) {
            String name = String.valueOf(f.get("check_username")).trim();
            return text(name.replaceAll("\\s", "").length() < 3 ? "NOT_VALID" : state.byLogin(name) != null ? "NOT_AVAILABLE" : "AVAILABLE");
        }
        if ("check_email".equals(action)) {
            String email = String.valueOf(f.get("check_email")).trim();
            return text(!EMAIL.matcher(email).matches() ? "NOT_VALID" : emailTaken(email) ? "NOT_AVAILABLE" : "AVAILABLE");
        }
        if (!"newuser".equals(action) && !"facebook".equals(action)) return error(404, "Unknown action");
        boolean social = action.equals("facebook");
        String username = String.valueOf(f.get("username")).trim(), email = String.valueOf(f.get("email")).trim();
        // errors as {field: message}, without "success", which LoginFragment lists
        JsonObject errors = new JsonObject();
        if (username.replaceAll("\\s", "").length() < 3) errors.addProperty("username", "Username must be at least 3 characters");
        else if (state.byLogin(username) != null) errors.addProperty("username", "Username is not available");
        if (!EMAIL.matcher(email).matches()) errors.addProperty("email", "Please provide a valid email");
        else if (emailTaken(email)) errors.addProperty("email", "Email is already in use");
        if (!"1".equals(f.get("terms"))) errors.addProperty("terms", "You must agree to the terms and conditions");
        if (social) {
            String fbId = f.get("m_user_id");
            if (fbId == null || fbId.isBlank() || f.get("m_access_token") == null) errors.addProperty("m_user_id", "The sign-in account is missing");
            else if (state.users.values().stream().anyMatch(u -> fbId.equals(u.socialId))) errors.addProperty("m_user_id", "This sign-in account is already registered");
        } else {
            String password = String.valueOf(f.get("password")).trim();
            if (password.length() < 6) errors.addProperty("password", "Password must be at least 6 characters");
            else if (!password.equals(String.valueOf(f.get("retype_password")).trim())) errors.addProperty("retype_password", "Passwords do not match");
        }
        if (errors.size() > 0) return json(errors);
        State.User u = new State.User();
        u.id = state.nextId(state.users);
        u.username = username;
        u.email = email;
        u.apiKey = state.token(16);
        u.name = social ? username : f.get("name");
        u.phone = f.get("phone");
        if (social) u.socialId = f.get("m_user_id");
        else u.password = f.get("password").trim();
        if (f.has("birthday_year")) u.birthday = f.get("birthday_year") + "-" + f.get("birthday_month") + "-" + f.get("birthday_day");
        state.users.put(u.id, u);
        state.mail.add(new String[]{email, "Confirm your e-mail address"});
        // userid first: Utils.saveUserId reads it from the reply's text up to the next comma
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("success", 1);
        Reply r = json(o);
        if (social) r.cookie = state.newSession(u);
        return r;
    }

    private boolean emailTaken(String email) {
        return state.users.values().stream().anyMatch(u -> email.equalsIgnoreCase(u.email));
    }

    // --- the newsletter sign-up: LoginFragment.subscribeToNewsletter (the reply is not read)

    private Reply newsletter(Form f) {
        String email = String.valueOf(f.get("email")).trim(), list = String.valueOf(f.get("list"));
        if (!EMAIL.matcher(email).matches()) return text("Invalid email address.");
        if (state.newsletter.stream().anyMatch(n -> n[1].equalsIgnoreCase(email) && n[2].equals(list))) return text("Already subscribed.");
        state.newsletter.add(new String[]{f.get("name"), email, list});
        return text("1");
    }

    // --- account/*: AccountOverviewFragment, ProfileFragment / ProfileEditActivity, MyVideosFragment.deleteVideo

    private Reply overview(State.User signedIn) {
        // signed out, the overview of an account that holds nothing (user id 0 has no videos)
        State.User me = signedIn != null ? signedIn : new State.User();
        JsonObject o = new JsonObject();
        o.addProperty("currentBalance", String.format(Locale.US, "%.2f", me.balance));
        o.addProperty("youtube", me.external);
        o.addProperty("rumble", me.site);
        o.addProperty("partners", me.partners);
        o.addProperty("total", me.external + me.site + me.partners);
        o.addProperty("uploaded", state.videos.values().stream().filter(v -> v.user == me.id).count());
        o.addProperty("approved", state.videos.values().stream().filter(v -> v.user == me.id && v.status.equals("live")).count());
        o.addProperty("cpm", me.cpm);
        return json(o);
    }

    private Reply address(Form f, State.User me) {
        JsonObject o = new JsonObject();
        String countryId = f.get("countryID");
        boolean knownCountry = false;
        for (JsonElement c : state.countries) knownCountry |= c.getAsJsonObject().get("countryID").getAsString().equals(countryId);
        String problem = me == null ? "You must be logged in." : !"updateaddress".equals(f.get("a")) ? "Unknown action"
                : f.get("fullname") == null || f.get("fullname").isBlank() ? "Please provide your full name"
                : !knownCountry ? "Please select your country" : null;
        o.addProperty("success", problem == null);
        o.addProperty("requires_confirmation", problem == null);
        if (problem != null) {
            o.add("error", message(problem));
            return json(o);
        }
        me.name = f.get("fullname");
        me.phone = f.get("phone");
        me.address1 = f.get("address1");
        me.address2 = f.get("address2");
        me.city = f.get("city");
        me.stateprov = f.get("stateprov");
        me.postalcode = f.get("postalcode");
        me.countryID = countryId;
        me.paymethod = f.get("paymethod");
        me.payinfo = f.get("payinfo");
        state.mail.add(new String[]{me.email, "Confirm your updated details"});
        return json(o);
    }

    private Reply deleteContent(Form f, State.User me) {
        State.Video v = state.videos.get(f.num("fid"));
        if (!"delete".equals(f.get("a"))) return error(404, "Unknown action");
        if (me == null) return error(401, "You must be logged in.");
        if (v == null || v.user != me.id || !v.key.equals(f.get("apiKey"))) return error(404, "Video not found");
        if (v.status.equals("live")) return error(403, "A live video can not be deleted");
        state.videos.remove(v.id);
        state.comments.values().removeIf(c -> c.video == v.id);
        state.captions.remove(v.id);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(o);
    }

    // --- api/User/*: subscriptions (FollowFragment, FollowAdapter, MediaFeedAdapter, VideoDetailActivity,
    // ChannelFeedActivity), ProfileEditActivity, ProfileFragment, AccountOverviewFragment, LoginManager

    private Reply user(String op, Form f, State.User me) {
        JsonObject o = new JsonObject();
        switch (op) {
            case "GetSubscriptions": {
                if (me == null) return error(401, "You must be logged in.");
                JsonArray list = new JsonArray();
                me.subs.forEach(key -> list.add(state.featured(key, me)));
                o.add("return", list);
                return json(o);
            }
            case "ToggleUSubscription": {
                // FollowAdapter reads return == "SUCCESS"
                State.User target = state.users.get(f.num("uId"));
                String result = me == null ? "NOT_LOGGED_IN" : target == null ? "NOT_FOUND" : target == me ? "NOT_ALLOWED"
                        : toggle(me, "u:" + target.id, f.get("state"));
                o.addProperty("return", result);
                return json(o);
            }
            case "ToggleUCSubscription": {
                // no is_success: "Video does not belong to any channel"; is_success false: not done
                State.Channel ch = state.channels.get(f.num("ucId"));
                if (ch == null || ch.type != 3) return error(200, "Channel not found");
                o.addProperty("is_success", me != null && toggle(me, "c:" + ch.id, f.get("state")).equals("SUCCESS"));
                return json(o);
            }
            case "ToggleMCSubscription": {
                // FollowAdapter reads only the HTTP status; FollowFragment sends the id as uId
                State.Channel ch = state.channels.get(f.has("scId") ? f.num("scId") : f.num("uId"));
                if (me == null) return error(401, "You must be logged in.");
                if (ch == null || ch.type != 1) return error(404, "Channel not found");
                String result = toggle(me, "c:" + ch.id, f.get("state"));
                if (!result.equals("SUCCESS")) return error(400, result);
                o.addProperty("return", result);
                return json(o);
            }
            case "ChangeEmail": {
                String email = String.valueOf(f.get("new_email")).trim();
                String result = me == null ? "You must be logged in to perform this action."
                        : me.password == null || !me.password.equals(f.get("current_password")) ? "The current password is incorrect."
                        : !EMAIL.matcher(email).matches() ? "Please provide a valid email."
                        : emailTaken(email) ? "Email is already in use." : null;
                if (result == null) {
                    me.email = email;
                    me.validated = false;
                    state.mail.add(new String[]{email, "Confirm your e-mail address"});
                    if ("1".equals(f.get("newsletter"))) state.newsletter.add(new String[]{me.name, email, "1"});
                    result = "Your e-mail address has been changed. Please check your inbox to confirm it.";
                }
                o.addProperty("return", result);
                return json(o);
            }
            case "ChangePassword": {
                String password = String.valueOf(f.get("new_password")).trim();
                String result = me == null ? "You must be logged in to perform this action."
                        : me.password == null || !me.password.equals(f.get("current_password")) ? "The current password is incorrect."
                        : password.length() < 6 ? "The new password must be at least 6 characters." : null;
                if (result == null) {
                    me.password = password;
                    result = "Your password has been changed.";
                }
                o.addProperty("return", result);
                return json(o);
            }
            case "EmailPaymentConfirmation": {
                // ProfileFragment shows a failure's message, so a refusal is an HTTP error
                if (me == null) return error(401, "You must be logged in.");
                state.mail.add(new String[]{me.email, "Confirm your payment details"});
                o.addProperty("success", true);
                return json(o);
            }
            case "Cashout": {
                String result = me == null ? "You must be logged in to perform this action."
                        : me.balance < 50 ? "Minimum amount to cash out is $50." : null;
                if (result == null) {
                    state.payouts.add(new String[]{String.valueOf(me.id), String.format(Locale.US, "%.2f", me.balance)});
                    result = String.format(Locale.US, "Your cash out request of $%.2f has been received.", me.balance);
                    me.balance = 0;
                }
                o.addProperty("return", result);
                return json(o);
            }
            case "LoginFacebook": {
                // {return: {user: {userid, subscriptions_count}, html: <img src="picture">}}
                String fbId = f.get("m_user_id"), token = f.get("m_access_token");
                State.User u = fbId == null || token == null || token.isBlank() ? null
                        : state.users.values().stream().filter(x -> fbId.equals(x.socialId)).findFirst().orElse(null);
                if (u == null) return error(200, "No account is linked to this sign-in account.");
                JsonObject ret = new JsonObject(), user = new JsonObject();
                user.addProperty("userid", u.id);
                user.addProperty("subscriptions_count", u.subs.size());
                ret.add("user", user);
                ret.addProperty("html", u.pic == null ? "" : "<img src=\"" + u.pic + "\">");
                o.add("return", ret);
                Reply r = json(o);
                r.cookie = state.newSession(u);
                return r;
            }
            default:
                return error(404, "Unknown call");
        }
    }

    private static String toggle(State.User me, String key, String wanted) {
        if ("1".equals(wanted)) me.subs.add(key);
        else if ("0".equals(wanted)) me.subs.remove(key);
        else return "NOT_VALID";
        return "SUCCESS";
    }

    // --- api/v0/Media.Featured.mrss: FollowFragment.loadFeatured, NavigationActivity.loadRecommendedChannels

    private Reply featuredList(State.User me) {
        JsonArray out = new JsonArray();
        state.channels.values().stream().filter(c -> c.featured).forEach(c -> out.add(state.featured("c:" + c.id, me)));
        state.users.values().stream().filter(u -> u.featured).forEach(u -> out.add(state.featured("u:" + u.id, me)));
        return json(out);
    }

    // --- votes: MediaFeedAdapter, VideoDetailActivity, VideoDetailAdapter (type 1: video, 2: comment;
    // k: the video's apiAccessKey). One vote per user and content.

    private Reply vote(int value, Form f, State.User me) {
        if (me == null) return error(200, "You must be logged in to perform this action.");
        int type = f.num("type"), id = f.num("id");
        State.Comment comment = type == 2 ? state.comments.get(id) : null;
        State.Video v = type == 1 ? state.videos.get(id) : comment != null ? state.videos.get(comment.video) : null;
        if (v == null || !v.key.equals(f.get("k"))) return error(200, "Content not found.");
        Map<Integer, Integer> cast = state.votes.computeIfAbsent(type + ":" + id, k -> new HashMap<>());
        if (cast.containsKey(me.id)) return error(200, "User has already voted on this content.");
        cast.put(me.id, value);
        JsonObject o = new JsonObject();
        o.add("return", state.voteInfo(type, id, comment != null ? comment.score : v.score, me));
        return json(o);
    }

    // --- api/Media.f<fid36>.<apiAccessKey>/CommentAdd: VideoDetailPresenter.addComment

    private Reply commentAdd(String fid36, String key, Form f, State.User me) {
        State.Video v = state.videos.get(Integer.parseInt(fid36, 36));
        String msg = f.get("msg");
        if (me == null) return error(200, "You must be logged in to perform this action.");
        if (v == null || !v.key.equals(key)) return error(200, "Content not found.");
        if (msg == null || msg.isBlank()) return error(200, "The comment is empty.");
        State.Comment c = new State.Comment();
        c.id = state.nextId(state.comments);
        c.video = v.id;
        c.user = me.id;
        c.reply = Math.max(0, f.num("reply"));
        c.text = msg.trim();
        c.date = LocalDateTime.now().format(State.DATE);
        state.comments.put(c.id, c);
        JsonObject o = new JsonObject(), ret = new JsonObject();
        ret.addProperty("commentId", c.id);
        o.add("return", ret);
        return json(o);
    }

    // --- api/Media/*: EditMyVideoActivity (video data, captions), MyVideosFragment.viewAgreement

    private Reply media(String op, Form f, State.User me) {
        State.Video v = state.videos.get(f.num("mid"));
        boolean mine = me != null && v != null && v.user == me.id;
        JsonObject o = new JsonObject();
        switch (op) {
            case "SetVideoData": {
                // {return: true} or {error: {msg}}
                if (!mine) return error(200, me == null ? "You must be logged in to perform this action." : "Video not found.");
                if (v.status.equals("live")) return error(200, "A live video can no longer be edited.");
                String title = f.get("title");
                if (title == null || title.isBlank()) return error(200, "Please provide a title.");
                String thumb = f.get("thumbnail");
                if (thumb != null && !me.equals(state.users.get(state.thumbOwners.get(thumb)))) return error(200, "Unknown thumbnail.");
                JsonObject cc = f.has("closedCaptions") ? JsonParser.parseString(f.get("closedCaptions")).getAsJsonObject() : new JsonObject();
                JsonObject uploads = cc.has("uploads") ? cc.getAsJsonObject("uploads") : new JsonObject();
                for (String lang : uploads.keySet()) {
                    State.Caption staged = state.stagedCaptions.get(uploads.get(lang).getAsString());
                    if (staged == null || staged.video != v.id || !staged.language.equals(lang)) return error(200, "Unknown caption upload for " + lang + ".");
                }
                v.title = title.trim();
                v.description = String.valueOf(f.get("description"));
                if (f.has("youtubeUrl")) v.externalUrl = f.get("youtubeUrl");
                if (thumb != null) v.thumb = State.HOST + "thumbs/" + thumb;
                Map<String, State.Caption> saved = state.captions.computeIfAbsent(v.id, k -> new HashMap<>());
                if (cc.has("removals")) cc.getAsJsonObject("removals").keySet().forEach(saved::remove);
                for (String lang : uploads.keySet()) saved.put(lang, state.stagedCaptions.remove(uploads.get(lang).getAsString()));
                o.addProperty("return", true);
                return json(o);
            }
            case "UploadClosedCaptions": {
                // {return: {status, message: the upload's name, sent back by SetVideoData}}, else return false
                byte[] file = f.files.get("file");
                String name = f.has("filename") ? f.get("filename") : state.token(8), lang = f.get("language");
                String problem = !mine ? "Video not found." : file == null || file.length == 0 ? "The caption file is empty."
                        : lang == null || lang.isBlank() ? "Please choose a language." : null;
                if (problem != null) {
                    o.addProperty("return", false);
                    o.add("error", message(problem));
                    return json(o);
                }
                State.Caption c = new State.Caption();
                c.video = v.id;
                c.user = me.id;
                c.language = lang;
                c.filename = f.fileNames.get("file");
                c.content = new String(file, StandardCharsets.UTF_8);
                state.stagedCaptions.put(name, c);
                JsonObject ret = new JsonObject();
                ret.addProperty("status", true);
                ret.addProperty("message", name);
                o.add("return", ret);
                return json(o);
            }
            case "GetClosedCaptions": {
                // {return: the caption} when one is saved for the language, else return false
                State.Caption c = mine ? state.captions.getOrDefault(v.id, Map.of()).get(f.get("language")) : null;
                if (c == null) {
                    o.addProperty("return", false);
                    return json(o);
                }
                JsonObject ret = new JsonObject();
                ret.addProperty("language", c.language);
                ret.addProperty("filename", c.filename);
                ret.addProperty("content", c.content);
                o.add("return", ret);
                return json(o);
            }
            case "ContentAgreement": {
                if (!mine) return error(404, "Video not found.");
                return reply(200, "application/pdf", pdf(List.of("Content agreement", "Video: " + v.title,
                        "Media id: " + v.id, "Uploaded: " + v.date, "Status: " + v.status,
                        "Uploader: " + (me.name == null ? me.username : me.name) + " (" + me.username + ")",
                        "The uploader grants the right to publish this video.")));
            }
            default:
                return error(404, "Unknown call");
        }
    }

    // --- upload.php?cthumb=<name>: EditMyVideoActivity.uploadThumbnail, replies {ref}

    private Reply uploadThumbnail(Form f, State.User me) {
        byte[] image = f.files.get("customThumb");
        if (me == null) return error(401, "You must be logged in.");
        boolean png = image != null && image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        boolean jpeg = image != null && image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
        if (!png && !jpeg) return error(400, "The thumbnail is not a PNG or JPEG image.");
        String ref = f.get("cthumb") != null && f.get("cthumb").matches("[\\w.-]+") ? f.get("cthumb") : state.token(8) + (png ? ".png" : ".jpg");
        state.thumbs.put(ref, image);
        state.thumbOwners.put(ref, me.id);
        JsonObject o = new JsonObject();
        o.addProperty("ref", ref);
        return json(o);
    }

    // --- api/PushNotification.php?a=register: PushRegistrar.registerDevice (the reply is not read)

    private Reply push(Form f, State.User me) {
        String regId = f.get("regId");
        if (!"register".equals(f.get("a"))) return error(404, "Unknown action");
        if (regId == null || regId.isBlank()) return error(400, "regId is missing");
        String uid = f.has("uid") ? f.get("uid") : String.valueOf(me == null ? 0 : me.id);
        state.pushTokens.put(regId, new String[]{f.get("type"), uid});
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(o);
    }

    /** A video's media file: an MP4 file-type box, then a free box holding the video's id and title. */
    static byte[] mp4(State.Video v) {
        byte[] text = ("video " + v.id + ": " + v.title).getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(28 + text.length);
        out.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isom".getBytes(StandardCharsets.US_ASCII));
        out.putInt(8 + text.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(text);
        return out.array();
    }

    /** A one-page PDF holding the lines, in the built-in Helvetica font. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JsonObject message(String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("msg", msg);
        return error;
    }

    /** The error shape the callers read: {error: {msg}}. */
    private static Reply error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.add("error", message(msg));
        Reply r = json(o);
        r.status = status;
        return r;
    }

    private static Reply json(JsonElement e) {
        return reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply reply(int status, String type, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.type = type;
        r.body = body;
        return r;
    }
}
