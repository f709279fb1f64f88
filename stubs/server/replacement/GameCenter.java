package replacement;

import com.dorrerel.gamecenter.protocol.Apps3;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pada.juiselfupdate.protocol.Updater;
import pada.juinet.report.Reported;

/**
 * The game-centre server, the self-update server and the report server of the replacement. Every
 * answer is computed from the request and the data files: apps.json (the catalogue; entries marked
 * "hidden" are the pay app and the app itself, answered only by ReqNewestPadaApp and the
 * self-update), catalog.json (app types, topics, recommend lists, ranks, hot search keys, ads,
 * activities) and comments.json (the comments at start; added ones are kept while the server runs).
 * Page indexes start at 1; a page size of 0 or less means the whole list.
 */
final class GameCenter {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int HOT_APPS = 8;
    private static final int GUESS_APPS = 8;

    private final List<JsonObject> apps = new ArrayList<JsonObject>();
    private final JsonObject catalog;
    /** The comments of each app, by appId, oldest first. */
    private final Map<Integer, List<Apps3.UserCommentInfo>> comments = new HashMap<Integer, List<Apps3.UserCommentInfo>>();
    private long lastCommentId;

    GameCenter(String dataDir) throws IOException {
        for (JsonElement app : read(dataDir + "apps.json").getAsJsonArray()) {
            apps.add(app.getAsJsonObject());
        }
        catalog = read(dataDir + "catalog.json").getAsJsonObject();
        for (JsonElement comment : read(dataDir + "comments.json").getAsJsonArray()) {
            commentsOf(comment.getAsJsonObject().get("appId").getAsInt()).add(
                    merge(comment, Apps3.UserCommentInfo.newBuilder()).setCommentId(++lastCommentId).build());
        }
    }

    /** The actions of the game-centre host. */
    ProtocolHandler gameCentreHandler() {
        Map<String, ProtocolHandler.Action> actions = new HashMap<String, ProtocolHandler.Action>();
        actions.put("ReqRecommAppList", (body, packet) -> {
            Apps3.ReqRecommAppList req = Apps3.ReqRecommAppList.parseFrom(body);
            JsonObject list = find("recommends", "recommType", req.getRecommType());
            if (list == null) {
                return Apps3.RspRecommAppList.newBuilder().setRescode(1).setResmsg("没有该推荐列表").build();
            }
            return Apps3.RspRecommAppList.newBuilder().setRecommendId(req.getRecommType())
                    .setRecommendName(list.get("recommendName").getAsString())
                    .setRecommendPicUrl(list.get("recommendPicUrl").getAsString())
                    .addAllAppInfos(infos(page(byIds(list), req.getPageSize(), req.getPageIndex()))).build();
        });
        actions.put("ReqRankAppList", (body, packet) -> {
            Apps3.ReqRankAppList req = Apps3.ReqRankAppList.parseFrom(body);
            JsonObject rank = find("ranks", "rankType", req.getRankType());
            if (rank == null) {
                return Apps3.RspRankAppList.newBuilder().setRescode(1).setResmsg("没有该排行榜").build();
            }
            return Apps3.RspRankAppList.newBuilder().setRankId(req.getRankType())
                    .setRankPicUrl(rank.get("rankPicUrl").getAsString())
                    .addAllAppInfos(infos(page(ranked(req.getRankType()), req.getPageSize(), req.getPageIndex())))
                    .build();
        });
        actions.put("ReqAppTypes", (body, packet) -> {
            Apps3.RspAppTypes.Builder rsp = Apps3.RspAppTypes.newBuilder();
            for (JsonElement type : catalog.getAsJsonArray("appTypes")) {
                rsp.addAppTypes(merge(type, Apps3.AppType.newBuilder()));
            }
            return rsp.build();
        });
        actions.put("ReqAppTypeAppList", (body, packet) -> {
            Apps3.ReqAppTypeAppList req = Apps3.ReqAppTypeAppList.parseFrom(body);
            if (find("appTypes", "typeId", req.getTypeId()) == null) {
                return Apps3.RspAppTypeAppList.newBuilder().setRescode(1).setResmsg("没有该分类").build();
            }
            return Apps3.RspAppTypeAppList.newBuilder()
                    .addAllAppInfos(infos(page(ofType(req.getTypeId(), 0), req.getPageSize(), req.getPageIndex())))
                    .build();
        });
        actions.put("ReqTopics", (body, packet) -> {
            Apps3.RspTopics.Builder rsp = Apps3.RspTopics.newBuilder();
            for (JsonElement topic : catalog.getAsJsonArray("topics")) {
                rsp.addTopics(merge(topic, Apps3.Topic.newBuilder()));
            }
            return rsp.build();
        });
        actions.put("ReqTopicAppList", (body, packet) -> {
            Apps3.ReqTopicAppList req = Apps3.ReqTopicAppList.parseFrom(body);
            JsonObject topic = find("topics", "topicId", req.getTopicId());
            if (topic == null) {
                return Apps3.RspTopicAppList.newBuilder().setRescode(1).setResmsg("没有该专题").build();
            }
            return Apps3.RspTopicAppList.newBuilder().setTopicAdsUrl(topic.get("topicAdsUrl").getAsString())
                    .addAllAppInfos(infos(page(byIds(topic), req.getPageSize(), req.getPageIndex()))).build();
        });
        actions.put("ReqAdElements", (body, packet) -> {
            int posType = Apps3.ReqAdElements.parseFrom(body).getPosType();
            Apps3.RspAdElements.Builder rsp = Apps3.RspAdElements.newBuilder();
            for (JsonElement ad : catalog.getAsJsonArray("ads")) {
                if (ad.getAsJsonObject().get("posType").getAsInt() == posType) {
                    rsp.addAdElements(adElement(ad.getAsJsonObject()));
                }
            }
            return rsp.build();
        });
        actions.put("ReqAppDetail", (body, packet) -> {
            Apps3.ReqAppDetail req = Apps3.ReqAppDetail.parseFrom(body);
            JsonObject app = req.getAppId() > 0 ? app(req.getAppId()) : appByPackName(req.getPackName());
            if (app == null) {
                return Apps3.RspAppDetail.newBuilder().setRescode(1).setResmsg("应用不存在").build();
            }
            return Apps3.RspAppDetail.newBuilder().setAppInfo(merge(app, Apps3.AppDetail.newBuilder())).build();
        });
        actions.put("ReqRelatedApps", (body, packet) -> {
            Apps3.ReqRelatedApps req = Apps3.ReqRelatedApps.parseFrom(body);
            JsonObject app = app(req.getAppId());
            if (app == null) {
                return Apps3.RspRelatedApps.newBuilder().setRescode(1).setResmsg("应用不存在").build();
            }
            List<JsonObject> related = ofType(app.get("typeId").getAsInt(), req.getAppId());
            return Apps3.RspRelatedApps.newBuilder()
                    .addAllAppInfos(infos(page(related, req.getPageSize(), req.getPageIndex()))).build();
        });
        actions.put("ReqAppList4SearchKey", (body, packet) -> {
            Apps3.ReqAppList4SearchKey req = Apps3.ReqAppList4SearchKey.parseFrom(body);
            return Apps3.RspAppList4SearchKey.newBuilder()
                    .addAllAppInfos(infos(page(search(req), req.getPageSize(), req.getPageIndex()))).build();
        });
        actions.put("ReqHotSearchApps", (body, packet) -> Apps3.RspHotSearchApps.newBuilder()
                .addAllAppInfos(infos(page(ofType(0, 0), HOT_APPS, 1))).build());
        actions.put("ReqHotSearchKeys", (body, packet) -> {
            Apps3.RspHotSearchKeys.Builder rsp = Apps3.RspHotSearchKeys.newBuilder();
            for (JsonElement key : catalog.getAsJsonArray("hotSearchKeys")) {
                rsp.addKeys(key.getAsString());
            }
            return rsp.build();
        });
        actions.put("ReqGuessYouLikes", (body, packet) -> {
            Set<String> installed = new HashSet<String>();
            for (Apps3.LocalAppVer local : Apps3.ReqGuessYouLikes.parseFrom(body).getLocalAppVerList()) {
                installed.add(local.getPackName());
            }
            List<JsonObject> liked = new ArrayList<JsonObject>();
            for (JsonObject app : ofType(0, 0)) {
                if (!installed.contains(app.get("packName").getAsString())) {
                    liked.add(app);
                }
            }
            Collections.sort(liked, (x, y) -> y.get("recommLevel").getAsInt() - x.get("recommLevel").getAsInt());
            return Apps3.RspGuessYouLikes.newBuilder().addAllAppInfos(infos(page(liked, GUESS_APPS, 1))).build();
        });
        actions.put("ReqAppsUpdate", (body, packet) -> {
            Apps3.RspAppsUpdate.Builder rsp = Apps3.RspAppsUpdate.newBuilder();
            for (Apps3.LocalAppVer local : Apps3.ReqAppsUpdate.parseFrom(body).getLocalAppVerList()) {
                JsonObject app = appByPackName(local.getPackName());
                if (app != null && app.get("verCode").getAsInt() > local.getVerCode()) {
                    rsp.addAppInfos(merge(app, Apps3.AppDetail.newBuilder()));
                }
            }
            return rsp.build();
        });
        actions.put("ReqActivities", (body, packet) -> {
            int type = Apps3.ReqActivities.parseFrom(body).getActivityType();
            Apps3.RspActivities.Builder rsp = Apps3.RspActivities.newBuilder();
            for (JsonElement activity : catalog.getAsJsonArray("activities")) {
                if (activity.getAsJsonObject().get("activityType").getAsInt() == type) {
                    rsp.addActivities(merge(activity, Apps3.ActivityInfo.newBuilder()));
                }
            }
            return rsp.build();
        });
        actions.put("ReqNewestPadaApp", (body, packet) -> {
            String packName = Apps3.ReqNewestPadaApp.parseFrom(body).getPackName();
            for (JsonObject app : apps) {
                if (app.has("hidden") && app.get("packName").getAsString().equals(packName)) {
                    return merge(app, Apps3.RspNewestPadaApp.newBuilder()).build();
                }
            }
            return Apps3.RspNewestPadaApp.newBuilder().setRescode(1).setResmsg("没有该应用").build();
        });
        actions.put("ReqUserScoreInfo", (body, packet) -> {
            int appId = Apps3.ReqUserScoreInfo.parseFrom(body).getAppId();
            if (app(appId) == null) {
                return Apps3.RspUserScoreInfo.newBuilder().setRescode(1).setResmsg("应用不存在").build();
            }
            int[] times = new int[6];
            int sum = 0;
            Apps3.RspUserScoreInfo.Builder rsp = Apps3.RspUserScoreInfo.newBuilder();
            List<Apps3.UserCommentInfo> list = newestFirst(appId);
            for (Apps3.UserCommentInfo comment : list) {
                times[comment.getUserScore()]++;
                sum += comment.getUserScore();
                if (comment.getUserEI().equals(packet.getUdi()) && !rsp.hasUserCommentInfo()) {
                    rsp.setUserCommentInfo(comment);
                }
            }
            return rsp.setCommentTimes(list.size()).setScoreTimes(list.size()).setScoreSum(sum)
                    .setScoreAvg(list.isEmpty() ? 0 : sum / list.size() * 2)
                    .setScoreTime1(times[1]).setScoreTime2(times[2]).setScoreTime3(times[3])
                    .setScoreTime4(times[4]).setScoreTime5(times[5]).build();
        });
        actions.put("ReqUserComments", (body, packet) -> {
            Apps3.ReqUserComments req = Apps3.ReqUserComments.parseFrom(body);
            if (app(req.getAppId()) == null) {
                return Apps3.RspUserComments.newBuilder().setRescode(1).setResmsg("应用不存在").build();
            }
            return Apps3.RspUserComments.newBuilder()
                    .addAllUserComments(page(newestFirst(req.getAppId()), req.getPageSize(), req.getPageIndex()))
                    .build();
        });
        actions.put("ReqAddComment", (body, packet) -> {
            Apps3.ReqAddComment req = Apps3.ReqAddComment.parseFrom(body);
            if (app(req.getAppId()) == null) {
                return Apps3.RspAddComment.newBuilder().setRescode(1).setResmsg("应用不存在").build();
            }
            String name = req.getUserName().isEmpty() ? "游客" : req.getUserName();
            // Added comments are kept only in this in-memory map, so they are gone once the server
            // stops, and comments.json is never written back.
            synchronized (comments) {
                List<Apps3.UserCommentInfo> list = commentsOf(req.getAppId());
                // one comment a device and app: a new one takes the place of the old
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getUserEI().equals(packet.getUdi())) {
                        list.remove(i);
                    }
                }
                long id = ++lastCommentId;
                list.add(Apps3.UserCommentInfo.newBuilder().setCommentId(id)
                        .setUserName(name).setUserEI(packet.getUdi()).setUserScore(req.getUserScore())
                        .setComments(req.getComments()).setCommentTime(new SimpleDateFormat(TIME).format(new Date()))
                        .setLocalVerCode(req.getLocalVerCode()).setLocalVerName(req.getLocalVerName())
                        .setBrandName(req.getBrandName()).build());
                return Apps3.RspAddComment.newBuilder().setCommentId(id).setUserName(name).build();
            }
        });
        // A download result is only printed and counted nowhere, so downTimes, and the orders
        // built from it, stay as apps.json sets them.
        actions.put("ReqDownRes", (body, packet) -> {
            System.out.println("download result: " + Apps3.ReqDownRes.parseFrom(body).toString().replace('\n', ' '));
            return Apps3.RspDownRes.newBuilder().build();
        });
        return new ProtocolHandler(actions);
    }

    /** The self-update host: a newer version of the sent package, if the catalogue has one. */
    ProtocolHandler selfUpdateHandler() {
        Map<String, ProtocolHandler.Action> actions = new HashMap<String, ProtocolHandler.Action>();
        actions.put("ReqUpdate", (body, packet) -> {
            Updater.ReqUpdate req = Updater.ReqUpdate.parseFrom(body);
            String packName = req.getPackName().split("\\^")[0];
            for (JsonObject app : apps) {
                if (!app.get("packName").getAsString().equals(packName)) {
                    continue;
                }
                if (app.get("verCode").getAsInt() <= req.getVerCode()) {
                    return Updater.RspUpdate.newBuilder().setRescode(1).setResmsg("已是最新版本").build();
                }
                return Updater.RspUpdate.newBuilder().setNewVerCode(app.get("verCode").getAsInt())
                        .setNewVerName(app.get("verName").getAsString())
                        .setUpdateType(app.has("updateType") ? app.get("updateType").getAsInt() : 1)
                        .setUpdateDesc(app.has("updateDesc") ? app.get("updateDesc").getAsString() : "")
                        .setPackUrl(app.get("packUrl").getAsString())
                        .setPackSize(app.get("packSize").getAsLong()).build();
            }
            return Updater.RspUpdate.newBuilder().setRescode(2).setResmsg("未知的应用").build();
        });
        return new ProtocolHandler(actions);
    }

    /** The report hosts: each report is written to the server's output. */
    ProtocolHandler reportHandler() {
        Map<String, ProtocolHandler.Action> actions = new HashMap<String, ProtocolHandler.Action>();
        actions.put("ReqReported", (body, packet) -> {
            for (Reported.ReportedInfo info : Reported.ReqReported.parseFrom(body).getReportedInfoList()) {
                System.out.println("report from " + packet.getUdi() + ": " + info.toString().replace('\n', ' '));
            }
            return Reported.RspReported.newBuilder().build();
        });
        return new ProtocolHandler(actions);
    }

    private static final Comparator<JsonObject> BY_DOWNLOADS = (x, y) ->
            Long.compare(y.get("downTimes").getAsLong(), x.get("downTimes").getAsLong());

    /** Rank 2: the newest apps; rank 3: the online games; rank 4: the single-player games; by downloads. */
    private List<JsonObject> ranked(int rankType) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject app : ofType(0, 0)) {
            if (rankType == 2 || app.get("netGame").getAsBoolean() == (rankType == 3)) {
                list.add(app);
            }
        }
        if (rankType == 2) {
            Collections.sort(list, (x, y) -> y.get("publishTime").getAsString()
                    .compareTo(x.get("publishTime").getAsString()));
        }
        return list;
    }

    /** A hot key also finds apps by their type and recommend words; a typed key by name or package. */
    private List<JsonObject> search(Apps3.ReqAppList4SearchKey req) {
        String key = req.getSearchKeyStr().trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject app : ofType(req.getAppType(), 0)) {
            String text = app.get("showName").getAsString() + " " + app.get("packName").getAsString();
            if (req.getIsHotKey() == 0) {
                text += " " + app.get("recommWord").getAsString() + " "
                        + find("appTypes", "typeId", app.get("typeId").getAsInt()).get("typeName").getAsString();
            }
            if (!key.isEmpty() && text.toLowerCase().contains(key)) {
                found.add(app);
            }
        }
        return found;
    }

    private Apps3.AdElement adElement(JsonObject ad) throws IOException {
        Apps3.AdElement.Builder element = merge(ad, Apps3.AdElement.newBuilder());
        if (ad.has("appId")) {
            element.setAppInfo(merge(app(ad.get("appId").getAsInt()), Apps3.AppInfo.newBuilder()));
        }
        if (ad.has("jumpAppTypeId")) {
            element.setJumpAppTypeName(find("appTypes", "typeId", element.getJumpAppTypeId())
                    .get("typeName").getAsString());
        }
        if (ad.has("jumpTopicId")) {
            JsonObject topic = find("topics", "topicId", element.getJumpTopicId());
            element.setJumpTopicName(topic.get("topicName").getAsString())
                    .setJumpTopicDesc(topic.get("topicDesc").getAsString());
        }
        return element.build();
    }

    /** The stored comments of an app (callers hold the lock of comments). */
    private List<Apps3.UserCommentInfo> commentsOf(int appId) {
        if (!comments.containsKey(appId)) {
            comments.put(appId, new ArrayList<Apps3.UserCommentInfo>());
        }
        return comments.get(appId);
    }

    /** A copy of the comments of an app, the newest first. */
    private List<Apps3.UserCommentInfo> newestFirst(int appId) {
        List<Apps3.UserCommentInfo> list;
        synchronized (comments) {
            list = new ArrayList<Apps3.UserCommentInfo>(commentsOf(appId));
        }
        Collections.sort(list, (x, y) -> {
            int byTime = y.getCommentTime().compareTo(x.getCommentTime());
            return byTime != 0 ? byTime : Long.compare(y.getCommentId(), x.getCommentId());
        });
        return list;
    }

    /** The listed apps of a type (0: all), but the one excluded, by downloads. */
    private List<JsonObject> ofType(int typeId, int excludedAppId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject app : apps) {
            if (!app.has("hidden") && (typeId == 0 || app.get("typeId").getAsInt() == typeId)
                    && app.get("appId").getAsInt() != excludedAppId) {
                list.add(app);
            }
        }
        Collections.sort(list, BY_DOWNLOADS);
        return list;
    }

    private List<JsonObject> byIds(JsonObject list) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement id : list.getAsJsonArray("appIds")) {
            found.add(app(id.getAsInt()));
        }
        return found;
    }

    private JsonObject app(int appId) {
        for (JsonObject app : apps) {
            if (!app.has("hidden") && app.get("appId").getAsInt() == appId) {
                return app;
            }
        }
        return null;
    }

    private JsonObject appByPackName(String packName) {
        for (JsonObject app : apps) {
            if (!app.has("hidden") && app.get("packName").getAsString().equals(packName)) {
                return app;
            }
        }
        return null;
    }

    /** The entry of catalog.json's array whose field has the value, or null. */
    private JsonObject find(String array, String field, int value) {
        for (JsonElement e : catalog.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, int pageSize, int pageIndex) {
        int from = pageSize <= 0 ? 0 : Math.min(list.size(), (Math.max(pageIndex, 1) - 1) * pageSize);
        int to = pageSize <= 0 ? list.size() : Math.min(list.size(), from + pageSize);
        return list.subList(from, to);
    }

    private static List<Apps3.AppInfo> infos(List<JsonObject> apps) throws IOException {
        List<Apps3.AppInfo> infos = new ArrayList<Apps3.AppInfo>();
        for (JsonObject app : apps) {
            infos.add(merge(app, Apps3.AppInfo.newBuilder()).build());
        }
        return infos;
    }

    /** Fills a message from a data file's object; fields that the message lacks are left out. */
    private static <B extends Message.Builder> B merge(JsonElement json, B builder) throws IOException {
        JsonFormat.parser().ignoringUnknownFields().merge(json.toString(), builder);
        return builder;
    }

    private static JsonElement read(String file) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return JsonParser.parseReader(in);
        } finally {
            in.close();
        }
    }
}
