/*
 * Stand-in for the app's API server (networking/ApiService at BuildConfig.BASE_URL), part of StandInServer:
 * countries, ranks/{iso}, ranks/all, reviews/{iso}[?page], contact, operator/review/{id}, operator/rate/{id},
 * about?lang. Ranks and reviews are computed from standin-data.json plus the ratings and reviews posted here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class AppApi {

    /** Reviews per page: DetailedReviewsAdapter counts on pages of 10 ("with 10 reviews held ..."). */
    static final int PAGE_SIZE = 10;

    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One review: from the data file or posted. */
    static final class ReviewEntry {
        final int operatorId;
        final String title;
        final String details;
        final String author;
        final int uxRating;
        final String createdAt;
        final long seq;

        ReviewEntry(int operatorId, String title, String details, String author, int uxRating, String createdAt, long seq) {
            this.operatorId = operatorId;
            this.title = title;
            this.details = details;
            this.author = author;
            this.uxRating = uxRating;
            this.createdAt = createdAt;
            this.seq = seq;
        }
    }

    private final StandInServer server;
    private final JsonObject data;
    private final List<ReviewEntry> reviews = new ArrayList<>();
    private final List<JsonObject> postedReviews = new ArrayList<>();
    private final List<JsonObject> postedRatings = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private long seq;

    AppApi(StandInServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            reviews.add(new ReviewEntry(r.get("operatorId").getAsInt(), r.get("title").getAsString(),
                    r.get("details").getAsString(), r.get("author").getAsString(), r.get("uxRating").getAsInt(),
                    r.get("createdAt").getAsString(), seq++));
        }
    }

    synchronized List<JsonObject> postedReviews() {
        return copies(postedReviews);
    }

    synchronized List<JsonObject> postedRatings() {
        return copies(postedRatings);
    }

    synchronized List<JsonObject> contactMessages() {
        return copies(contactMessages);
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        list.forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    StandInServer.Reply handle(StandInServer.Request req, String path) {
        String[] parts = path.split("/");
        boolean get = "GET".equals(req.method);
        boolean post = "POST".equals(req.method);
        if (path.equals("countries") && get) {
            return StandInServer.Reply.json(200, countries(req));
        }
        if (parts.length == 2 && parts[0].equals("ranks") && get) {
            return parts[1].equals("all") ? ranksAll() : ranks(parts[1], req.query.get("lang"));
        }
        if (parts.length == 2 && parts[0].equals("reviews") && get) {
            int page;
            try {
                page = req.query.containsKey("page") ? Integer.parseInt(req.query.get("page")) : 1;
            } catch (NumberFormatException e) {
                return StandInServer.Reply.message(400, "page must be a number");
            }
            return reviewsPage(parts[1], page);
        }
        if (path.equals("contact") && post) {
            return contact(req);
        }
        if (parts.length == 3 && parts[0].equals("operator") && post && (parts[1].equals("review") || parts[1].equals("rate"))) {
            JsonObject operator = operator(parts[2]);
            if (operator == null) {
                return StandInServer.Reply.message(404, "Unknown operator " + parts[2]);
            }
            JsonElement body = req.json();
            if (body == null || !body.isJsonObject()) {
                return StandInServer.Reply.message(400, "Expected a JSON object");
            }
            int id = operator.get("id").getAsInt();
            return parts[1].equals("review") ? review(id, body.getAsJsonObject()) : rate(id, body.getAsJsonObject());
        }
        if (path.equals("about") && get) {
            return about(req.query.get("lang"));
        }
        return StandInServer.Reply.message(404, "Not found: api/" + path);
    }

    // ---------------------------------------------------------------------------------------------
    // countries

    /**
     * Countries: the list from the data; "detected" is the country whose MCC matches the networkMcc the
     * client sent when it got the token it now sends as Authorization, else the default.
     */
    private JsonObject countries(StandInServer.Request req) {
        String detected = data.get("defaultCountry").getAsString();
        StandInServer.TokenInfo token = server.validToken(req);
        String mcc = token == null ? null : token.field("networkMcc");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            list.add(c.deepCopy());
            if (mcc != null && List.of(c.get("mcc").getAsString().split(",")).contains(mcc.trim())) {
                detected = c.get("code").getAsString();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("detected", detected);
        o.addProperty("default", data.get("defaultCountry").getAsString());
        o.add("list", list);
        return o;
    }

    private JsonObject country(String iso) {
        for (JsonElement e : data.getAsJsonArray("countries")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(iso)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> operators(String iso) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("operators")) {
            if (e.getAsJsonObject().get("country").getAsString().equalsIgnoreCase(iso)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject operator(String id) {
        for (JsonElement e : data.getAsJsonArray("operators")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // ranks

    /** What the ranking of one operator is computed from. */
    private final class Figures {
        final JsonObject op;
        final double[] prepaid;   // [browsing, video] or null
        final double[] postpaid;
        final double network;     // mean of the prepaid and postpaid quality
        final double[] planScores = new double[6]; // prepaid 1-3, postpaid 1-3; 0 = no such plan
        double price;
        final int[] ux;
        final int[] recommend;
        final int[] priceStars;
        final double uxAvg;
        double overall;

        Figures(JsonObject op) {
            this.op = op;
            JsonObject q = op.getAsJsonObject("quality");
            prepaid = doubles(q.get("prepaid"));
            postpaid = doubles(q.get("postpaid"));
            network = mean(mean(prepaid), mean(postpaid));
            JsonObject r = op.getAsJsonObject("ratings");
            ux = ints(r.get("ux"));
            recommend = ints(r.get("recommend"));
            priceStars = ints(r.get("price"));
            int id = op.get("id").getAsInt();
            for (JsonObject rating : postedRatings) {
                if (rating.get("operatorId").getAsInt() == id) {
                    count(ux, rating, "ux_rating");
                    count(recommend, rating, "recommend_rating");
                    count(priceStars, rating, "price_rating");
                }
            }
            for (ReviewEntry review : reviews) {
                if (review.operatorId == id && review.uxRating > 0) {
                    ux[review.uxRating - 1]++;
                }
            }
            uxAvg = stars(ux);
        }

        double[] prices(String kind) {
            return doubles(op.getAsJsonObject("prices").get(kind));
        }
    }

    /** Rankings of one country's operators, computed afresh from the data and the posted ratings. */
    private synchronized JsonObject national(String iso) {
        List<Figures> figures = new ArrayList<>();
        for (JsonObject op : operators(iso)) {
            figures.add(new Figures(op));
        }
        // Plan scores: 10 for the country's cheapest plan of each kind and size, less in proportion for dearer ones.
        for (int slot = 0; slot < 6; slot++) {
            String kind = slot < 3 ? "prepaid" : "postpaid";
            double cheapest = Double.MAX_VALUE;
            for (Figures f : figures) {
                double[] p = f.prices(kind);
                if (p != null && p[slot % 3] > 0) cheapest = Math.min(cheapest, p[slot % 3]);
            }
            for (Figures f : figures) {
                double[] p = f.prices(kind);
                f.planScores[slot] = p != null && p[slot % 3] > 0 ? 10 * cheapest / p[slot % 3] : 0;
            }
        }
        for (Figures f : figures) {
            double plans = mean(f.planScores);
            double rated = stars(f.priceStars);
            f.price = rated > 0 ? mean(plans, rated * 2) : plans;
            f.overall = f.uxAvg > 0 ? mean(f.network, f.price, f.uxAvg * 2) : mean(f.network, f.price);
        }

        JsonObject national = new JsonObject();
        national.add("experience", ranked(figures, Comparator.comparingDouble((Figures f) -> -f.overall), f -> array(
                score("Network quality", f.network), score("Price", f.price), score("Overall score", f.overall))));
        national.add("quality", ranked(figures, Comparator.comparingDouble((Figures f) -> -f.network), f -> {
            JsonObject q = f.op.getAsJsonObject("quality");
            JsonArray a = array(
                    score("Pre-paid quality", mean(f.prepaid)),
                    score("Pre-paid web browsing", at(f.prepaid, 0)),
                    score("Pre-paid video", at(f.prepaid, 1)),
                    score("Post-paid quality", mean(f.postpaid)),
                    score("Post-paid web browsing", at(f.postpaid, 0)),
                    score("Post-paid video", at(f.postpaid, 1)));
            a.add(text("Sample size", q.get("samples").getAsString()));
            a.add(text("Time period", q.get("period").getAsString()));
            return a;
        }));
        national.add("rating", ranked(figures, Comparator.comparingDouble((Figures f) -> -f.uxAvg), f -> {
            JsonArray a = new JsonArray();
            int total = sum(f.ux);
            for (int star = 1; star <= 5; star++) {
                double share = total == 0 ? 0 : (double) f.ux[star - 1] / total;
                JsonObject s = score(star + (star == 1 ? " star" : " stars"), share * 10);
                s.addProperty("displayValue", Math.round(share * 100) + "%");
                a.add(s);
            }
            return a;
        }));
        national.add("price", ranked(figures, Comparator.comparingDouble((Figures f) -> -f.price), f -> {
            JsonArray a = array(score("Price", f.price));
            for (int slot = 0; slot < 6; slot++) {
                a.add(score((slot < 3 ? "Pre-paid plan " : "Post-paid plan ") + (slot % 3 + 1), f.planScores[slot]));
            }
            return a;
        }));
        JsonObject ranks = new JsonObject();
        ranks.add("national", national);
        return ranks;
    }

    /** {"operators": [...]} sorted by the given order (ties by id), each with its scores. */
    private JsonObject ranked(List<Figures> figures, Comparator<Figures> order,
                             java.util.function.Function<Figures, JsonArray> scores) {
        List<Figures> sorted = new ArrayList<>(figures);
        sorted.sort(order.thenComparingInt(f -> f.op.get("id").getAsInt()));
        JsonArray operators = new JsonArray();
        for (Figures f : sorted) {
            JsonObject o = operatorHead(f);
            o.add("scores", scores.apply(f));
            operators.add(o);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("operators", operators);
        return wrapper;
    }

    /** Identity and star fields of an operator, under both the ranks names and the reviews names. */
    private JsonObject operatorHead(Figures f) {
        JsonObject o = new JsonObject();
        int id = f.op.get("id").getAsInt();
        String name = f.op.get("name").getAsString();
        double rating = round1(f.uxAvg);
        double recommend = round1(stars(f.recommend));
        o.addProperty("mobileOperatorId", id);
        o.addProperty("mobileOperator", name);
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("country_code", f.op.get("country").getAsString().toUpperCase());
        o.addProperty("operatorRatingFloat", rating);
        o.addProperty("operatorRating", (int) Math.round(rating));
        o.addProperty("halfStar", halfStar(rating));
        o.addProperty("rating_float", rating);
        o.addProperty("rating_halfstar", halfStar(rating));
        o.addProperty("rating", (int) Math.round(rating));
        o.addProperty("recommend_float", recommend);
        o.addProperty("recommend_halfstar", halfStar(recommend));
        o.addProperty("recommend", (int) Math.round(recommend));
        JsonObject uxRatings = new JsonObject();
        for (int star = 1; star <= 5; star++) {
            uxRatings.addProperty(String.valueOf(star), f.ux[star - 1]);
        }
        o.add("uxRatings", uxRatings);
        return o;
    }

    /** ranks/{iso}?lang: {"ranks": {"national": ...}, "scoreCategories": [...]}. */
    private StandInServer.Reply ranks(String iso, String lang) {
        if (country(iso) == null || operators(iso).isEmpty()) {
            return StandInServer.Reply.message(404, "No ranks for country " + iso);
        }
        JsonObject o = new JsonObject();
        o.add("ranks", national(iso));
        JsonObject categories = data.getAsJsonObject("scoreCategories");
        o.add("scoreCategories", categories.get(language(lang, categories)).deepCopy());
        return StandInServer.Reply.json(200, o);
    }

    /**
     * ranks/all: {"ranks": {"ID": {"national": ...}, ...}} for every country with operators, the shape
     * PreferencesManager.getCachedRanksByCountry reads back.
     */
    private StandInServer.Reply ranksAll() {
        JsonObject byCountry = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            String code = e.getAsJsonObject().get("code").getAsString();
            if (!operators(code).isEmpty()) {
                byCountry.add(code.toUpperCase(), national(code));
            }
        }
        JsonObject o = new JsonObject();
        o.add("ranks", byCountry);
        return StandInServer.Reply.json(200, o);
    }

    // ---------------------------------------------------------------------------------------------
    // reviews

    /**
     * reviews/{iso}[?page=N] (pages from 1): the country's operators, each with its review count, star
     * counts and the page's reviews, newest first; "total"/"data" hold the same for the whole country.
     */
    private synchronized StandInServer.Reply reviewsPage(String iso, int page) {
        if (country(iso) == null) {
            return StandInServer.Reply.message(404, "Unknown country " + iso);
        }
        List<ReviewEntry> sorted = new ArrayList<>(reviews);
        sorted.sort(Comparator.comparing((ReviewEntry r) -> r.createdAt).thenComparingLong(r -> r.seq).reversed());
        JsonArray operators = new JsonArray();
        List<ReviewEntry> countryReviews = new ArrayList<>();
        for (JsonObject op : operators(iso)) {
            int id = op.get("id").getAsInt();
            List<ReviewEntry> own = new ArrayList<>();
            for (ReviewEntry r : sorted) {
                if (r.operatorId == id) own.add(r);
            }
            countryReviews.addAll(own);
            JsonObject o = operatorHead(new Figures(op));
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("total", own.size());
            wrapper.add("data", reviewData(page(own, page)));
            o.add("reviews", wrapper);
            operators.add(o);
        }
        countryReviews.sort(Comparator.comparing((ReviewEntry r) -> r.createdAt).thenComparingLong(r -> r.seq).reversed());
        JsonObject o = new JsonObject();
        o.addProperty("total", countryReviews.size());
        o.add("data", reviewData(page(countryReviews, page)));
        o.add("operators", operators);
        return StandInServer.Reply.json(200, o);
    }

    private static List<ReviewEntry> page(List<ReviewEntry> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonArray reviewData(List<ReviewEntry> list) {
        JsonArray a = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (ReviewEntry r : list) {
            JsonObject d = new JsonObject();
            d.addProperty("title", r.title);
            d.addProperty("details", r.details);
            d.addProperty("author", r.author);
            d.addProperty("created_at", r.createdAt);
            d.addProperty("ux_rating", r.uxRating);
            LocalDateTime created = LocalDateTime.parse(r.createdAt, CREATED_AT);
            d.addProperty("diff", ago(Duration.between(created, now)));
            d.addProperty("added", r.createdAt.substring(0, 10));
            a.add(d);
        }
        return a;
    }

    private static String ago(Duration d) {
        long minutes = Math.max(0, d.toMinutes());
        if (minutes < 1) return "just now";
        if (minutes < 60) return plural(minutes, "minute");
        if (minutes < 60 * 24) return plural(minutes / 60, "hour");
        long days = minutes / (60 * 24);
        if (days < 30) return plural(days, "day");
        if (days < 365) return plural(days / 30, "month");
        return plural(days / 365, "year");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    // ---------------------------------------------------------------------------------------------
    // posts

    /** operator/review/{id}: needs reviewTitle, reviewText, reviewerName; ux_rating 0 (none) to 5. */
    private synchronized StandInServer.Reply review(int operatorId, JsonObject body) {
        String title = string(body, "reviewTitle");
        String text = string(body, "reviewText");
        String name = string(body, "reviewerName");
        int ux = integer(body, "ux_rating");
        if (title.isBlank() || text.isBlank() || name.isBlank()) {
            return StandInServer.Reply.message(422, "Title, review and name are required");
        }
        if (ux < 0 || ux > 5) {
            return StandInServer.Reply.message(422, "Rating must be between 1 and 5");
        }
        JsonObject stored = body.deepCopy();
        stored.addProperty("operatorId", operatorId);
        postedReviews.add(stored);
        reviews.add(new ReviewEntry(operatorId, title, text, name, ux, LocalDateTime.now().format(CREATED_AT), seq++));
        return StandInServer.Reply.message(200, "success");
    }

    /** operator/rate/{id}: ux_rating, recommend_rating, price_rating each 0 (not given) to 5, at least one given. */
    private synchronized StandInServer.Reply rate(int operatorId, JsonObject body) {
        int ux = integer(body, "ux_rating");
        int recommend = integer(body, "recommend_rating");
        int price = integer(body, "price_rating");
        for (int v : new int[]{ux, recommend, price}) {
            if (v < 0 || v > 5) {
                return StandInServer.Reply.message(422, "Ratings must be between 1 and 5");
            }
        }
        if (ux == 0 && recommend == 0 && price == 0) {
            return StandInServer.Reply.message(422, "Please give at least one rating");
        }
        JsonObject stored = body.deepCopy();
        stored.addProperty("operatorId", operatorId);
        postedRatings.add(stored);
        return StandInServer.Reply.message(200, "success");
    }

    /** contact: name, a well-formed email and message are required. */
    private synchronized StandInServer.Reply contact(StandInServer.Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            return StandInServer.Reply.message(400, "Expected a JSON object");
        }
        JsonObject o = body.getAsJsonObject();
        if (string(o, "name").isBlank() || string(o, "message").isBlank()) {
            return StandInServer.Reply.message(422, "Name and message are required");
        }
        if (!EMAIL.matcher(string(o, "email")).matches()) {
            return StandInServer.Reply.message(422, "Invalid email");
        }
        contactMessages.add(o.deepCopy());
        return StandInServer.Reply.message(200, "success");
    }

    // ---------------------------------------------------------------------------------------------
    // about

    /** about?lang: {"content": text} in the language asked ("in" is taken as "id"), English otherwise. */
    private StandInServer.Reply about(String lang) {
        JsonObject about = data.getAsJsonObject("about");
        JsonObject o = new JsonObject();
        o.addProperty("content", about.get(language(lang, about)).getAsString());
        return StandInServer.Reply.json(200, o);
    }

    private static String language(String lang, JsonObject available) {
        String l = lang == null ? "en" : lang.toLowerCase(Locale.ROOT);
        if (l.startsWith("in")) l = "id";
        if (l.length() > 2) l = l.substring(0, 2);
        return available.has(l) ? l : "en";
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private static JsonObject score(String name, double value) {
        String v = String.format(Locale.US, "%.1f", round1(value));
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("value", v);
        s.addProperty("displayValue", v);
        s.addProperty("color", value <= 0 ? "#9E9E9E" : value >= 7 ? "#4CAF50" : value >= 4 ? "#FFA000" : "#E53935");
        return s;
    }

    private static JsonObject text(String name, String value) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("value", value);
        s.addProperty("displayValue", value);
        s.addProperty("color", "#9E9E9E");
        return s;
    }

    private static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        return a;
    }

    private static void count(int[] counts, JsonObject rating, String key) {
        int v = integer(rating, key);
        if (v >= 1 && v <= 5) counts[v - 1]++;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Numbers of a JSON array (null stays 0), or null for a missing/null element. */
    private static double[] doubles(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        JsonArray a = e.getAsJsonArray();
        double[] d = new double[a.size()];
        for (int i = 0; i < d.length; i++) d[i] = a.get(i).isJsonNull() ? 0 : a.get(i).getAsDouble();
        return d;
    }

    private static int[] ints(JsonElement e) {
        double[] d = doubles(e);
        int[] out = new int[5];
        for (int i = 0; d != null && i < Math.min(5, d.length); i++) out[i] = (int) d[i];
        return out;
    }

    private static double at(double[] d, int i) {
        return d == null || i >= d.length ? 0 : d[i];
    }

    /** Mean of the positive values; 0 when there are none. */
    private static double mean(double... values) {
        double sum = 0;
        int n = 0;
        for (double v : values != null ? values : new double[0]) {
            if (v > 0) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Average stars from counts of 1..5 star answers; 0 when there are none. */
    private static double stars(int[] counts) {
        int n = sum(counts);
        double total = 0;
        for (int i = 0; i < 5; i++) total += (i + 1) * counts[i];
        return n == 0 ? 0 : total / n;
    }

    private static int sum(int[] counts) {
        int n = 0;
        for (int c : counts) n += c;
        return n;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static int halfStar(double rounded) {
        return rounded - Math.floor(rounded) >= 0.5 ? 1 : 0;
    }
}
