/*
 * Static fetch-and-store calls for articles, categories, top and home news, videos, members, teams
 * and comments; every public method returns a Bolts Task that runs on the background executor.
 * Many of them format a URL from a string resource and pass it through escapeUrl and
 * getJsonContent. getJsonContent adds credentials when authentication is configured and prefixes
 * relative paths with the endpoint. The JSON is then parsed, and when its "status" is 200, each
 * entry of its "response" list becomes a row saved with createOrUpdate through the caller's
 * DatabaseHelper DAO. Home and top items also become NewsTable rows through storeKeepingCategory,
 * which keeps an earlier category. Several methods return parsed data instead of storing it, and
 * addComment posts a multipart form with OkHttp.
 */
package com.elnobex.core;

import android.content.Context;
import android.net.Uri;

import bolts.Task;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.CommentsTable;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.db.TeamNewsTable;
import com.elnobex.core.db.TeamTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.db.VideoTable;
import com.elnobex.core.pojo.NewsDetailPojo;
import com.elnobex.core.pojo.SearchPojo;
import com.elnobex.core.pojo.VideoHomePojo;
import com.elnobex.core.utils.HttpUtils;
import com.elnobex.core.utils.JSONUtils;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.commons.lang.StringUtils;

public class ElnobexContentRepository{

    /**
     * These are resource ids, not values, and each is read with context.getString when a request
     * is built. RES_CREDENTIALS is sent only when RES_REQ_AUTH reads exactly "true".
     */
    public static final int RES_REQ_AUTH = R.string.cfg_rcs_news_require_authentication;
    public static final int RES_EP = R.string.cfg_rcs_news_endpoint;
    public static final int RES_CREDENTIALS = R.string.cfg_rcs_news_credentials;

    /**
     * Fetches one article by bid from the cfg_article_detail URL and maps the whole JSON answer to
     * NewsDetailPojo without storing it. The escaped URL goes straight to HttpUtils.doGet, with no
     * endpoint prefix. Any exception is printed and the task completes with null instead of
     * faulting.
     */
    public static Task<NewsDetailPojo> getArticleDetail(final Context context, String uid, final String bid, String lang){
        return Task.call(new Callable<NewsDetailPojo>(){
            @Override
            public NewsDetailPojo call(){
                NewsDetailPojo articleDetail = null;

                try{
                    String url = context.getString(R.string.cfg_article_detail, bid);
                    url = escapeUrl(url);

                    String requireAuth = context.getString(RES_REQ_AUTH);
                    String credentials = context.getString(RES_CREDENTIALS);

                    String response = HttpUtils.doGet(url, "true".equals(requireAuth) ? credentials : null);
                    articleDetail = JSONUtils.toObject(response, NewsDetailPojo.class);

                }catch(Exception e){
                    e.printStackTrace();
                }
                return articleDetail;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private static String cleanNewsId(String id){
        int indexOf = id.lastIndexOf("-");

        if(indexOf != -1){
            id = id.substring(indexOf);
        }

        if(id.length() > 8){
            id = id.substring(id.length() -8);
        }
        return id;
    }

    private static String getFormattedBlogId(String blogId, int expectedLength){
        String ret = null;

        if(blogId == null){
            ret = "00/00";
        }else{
            String converted = StringUtils.leftPad(blogId, expectedLength, "0");
            StringBuffer buff = new StringBuffer();

            for(int i=0; i < expectedLength; i+=2){
                String sub = converted.substring(i, i+2);
                buff.append(sub + "/");
            }

            String result = buff.toString();
            result = result.substring(0, result.length()-1);
            ret = result;
        }

        return ret;
    }

    /**
     * Stores the comments of the post bid in CommentsTable. The result is true once a status 200
     * list is stored; callers read the table whatever it is.
     */
    public static Task<Boolean> getComments(final Context context, final String bid, final String userId, final DatabaseHelper helper){
        return Task.call(new Callable<Boolean>(){
            @Override
            public Boolean call() throws SQLException{

                List<Object> items = getResponseList(context, context.getString(R.string.cfg_comments, bid));

                // A null list, meaning a non-200 status or no "response" key, yields false. Each
                // entry is converted by Jackson, and createOrUpdate replaces a comment already
                // stored under the same id.
                if(items != null){
                    Dao<CommentsTable, String> dao = helper.getStringDao(CommentsTable.class);

                    for(Object obj: items){
                        dao.createOrUpdate(JSONUtils.checkMapper().convertValue(obj, CommentsTable.class));
                    }
                    return true;
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Reads the "documentiSezione" list from cfg_article_detail_box_video and returns one
     * VideoTable built from it; nothing is stored. An exception, a missing list or an empty list
     * each give null.
     */
    @SuppressWarnings("unchecked")
    public static Task<VideoTable> getDetailRelatedVideo(final Context context){
        return Task.call(new Callable<VideoTable>(){
            @Override
            public VideoTable call(){

                VideoTable video = null;

                try{
                    String url = context.getString(R.string.cfg_article_detail_box_video);

                    String response = HttpUtils.doGet(url, null);
                    Map<String, Object> map = JSONUtils.toMap(response);

                    Object listObj = map.get("documentiSezione");

                    if(listObj != null){
                        List<Object> items = (List<Object>) listObj;
                        // the last item of the list wins
                        for(Object obj: items){
                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            video = VideoTable.createFromMap(itemMap, true, null);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return video;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Overload that asks for page 1.
     */
    public static Task<SearchPojo> search(final Context context, final String text){
        return search(context, text, 1);
    }

    /**
     * Runs a text search and returns the total count and that page's NewsTable items in a
     * SearchPojo, without writing to the database. The task yields null when the response is null,
     * the status is not 200, or any parse step throws. A missing status also ends in null, because
     * unboxing it throws inside the try.
     */
    public static Task<SearchPojo> search(final Context context, final String text, final int page){
        return Task.call(new Callable<SearchPojo>(){
            @Override
            public SearchPojo call(){

                SearchPojo res = null;

                try{
                    // Percent-encodes the text so spaces and reserved characters cannot split the
                    // URL. For example, "a b" becomes "a%20b". The URL is used as built, since
                    // escapeUrl would quote its '%' again ("a%2520b").
                    String encodedText = Uri.encode(text);

                    String url = context.getString(R.string.cfg_search, encodedText, String.valueOf(page));

                    String response = HttpUtils.doGet(url, null);

                    if(response != null){
                        Map<String, Object> map = JSONUtils.toMap(response);

                        Integer status = (Integer)map.get("status");

                        if(status == 200){
                            res = new SearchPojo();
                            // "count" arrives as a string and is parsed here. A non-numeric value
                            // makes Integer.valueOf throw, which the catch turns into a null
                            // result.
                            res.count = Integer.valueOf((String)map.get("count"));

                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> responseList = (List<Map<String, Object>>)map.get("response");

                            for(Map<String, Object> item: responseList){
                                NewsTable ns = NewsTable.createFromMap(item);
                                res.response.add(ns);
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return res;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Inserts or replaces every category from cfg_categories. This answer is a bare JSON list with
     * no status wrapper. Exceptions from parsing or from the DAO are caught and dropped, so a
     * failure partway through the list leaves the earlier rows stored. A failure inside
     * getJsonContent sits outside the try and faults the task.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateCategories(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call(){

                String url = context.getString(R.string.cfg_categories);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                try{
                    List<Map<String, Object>> objectsList = (List<Map<String, Object>>) JSONUtils.toList(response);

                    Dao<CategoriesTable, String> dao = helper.getStringDao(CategoriesTable.class);

                    for(Map<String, Object> oMap: objectsList){
                        CategoriesTable obj = CategoriesTable.createFromMap(oMap);
                        dao.createOrUpdate(obj);
                    }
                }catch(Exception e){
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Walks every stored category, builds its filter from subject and site, and stores the news
     * returned for it, with the category's pk as the last factory argument. The first category
     * whose answer has a non-200 status or no "response" list stops the whole loop, so the
     * categories after it are not refreshed in that run.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateCategoryNews(final Context context, final DatabaseHelper helper){

        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws SQLException, ParseException{

                List<CategoriesTable> objectsList = helper.getStringDao(CategoriesTable.class).queryBuilder().query();

                for(CategoriesTable category: objectsList){

                    // builds the filter query passed to the category endpoint
                    StringBuffer buff = new StringBuffer();

                    // Example: subject "a,b" and site "x" give cms-subjects.name IN ('a','b') AND
                    // site_external_id.meta_value LIKE 'x'. With only one of the two set there is
                    // no AND, and with neither the filter is empty.
                    if(category.subject != null && !"".equals(category.subject)){
                        buff.append("cms-subjects.name IN (" + processSubject(category.subject) + ")");
                    }

                    if((category.subject != null && !"".equals(category.subject)) && (category.site != null && !"".equals(category.site))){
                        buff.append(" AND ");
                    }

                    if(category.site != null && !"".equals(category.site)){
                        buff.append("site_external_id.meta_value LIKE " + processSite(category.site));
                    }

                    String url = context.getString(R.string.cfg_content_category, buff.toString());

                    url = escapeUrl(url);

                    String response = getJsonContent(context, url);

                    Map<String, Object> map = JSONUtils.toMap(response);

                    Integer status = (Integer)map.get("status");

                    // A missing status unboxes null here and throws NullPointerException, which
                    // faults the task.
                    if(status != 200){
                        break;
                    }else{
                        Object listObj = map.get("response");
                        if(listObj == null){
                            break;
                        }else{
                            Dao<NewsTable, String> dao = helper.getStringDao(NewsTable.class);

                            List<Object> items = (List<Object>)listObj;

                            for(Object obj: items){
                                Map<String,Object> itemMap = (Map<String, Object>) obj;

                                NewsTable pojo = NewsTable.createFromMap(itemMap, false, category.pk);
                                dao.createOrUpdate(pojo);
                            }
                        }
                    }
                }
                return null;
            }

        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Does the same filter build and store as one pass of updateCategoryNews, for the single
     * category stored under categoryId, and builds the rows with categoryId. A non-200 status or a
     * missing list stores nothing. An id with no stored row gives a null category, and the first
     * field read throws, faulting the task.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateCategory(final Context context, final DatabaseHelper helper, final String categoryId){

        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                CategoriesTable category = helper.getStringDao(CategoriesTable.class).queryForId(categoryId);

                // builds the filter query passed to the category endpoint
                StringBuffer buff = new StringBuffer();

                if(category.subject != null && !"".equals(category.subject)){
                    buff.append("cms-subjects.name IN (" + processSubject(category.subject) + ")");
                }

                if((category.subject != null && !"".equals(category.subject)) && (category.site != null && !"".equals(category.site))){
                    buff.append(" AND ");
                }

                if(category.site != null && !"".equals(category.site)){
                    buff.append("site_external_id.meta_value LIKE " + processSite(category.site));
                }

                String url = context.getString(R.string.cfg_content_category, buff.toString());

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);

                Integer status = (Integer)map.get("status");

                if(status == 200){
                    Object listObj = map.get("response");
                    if(listObj != null){
                        Dao<NewsTable, String> dao = helper.getStringDao(NewsTable.class);

                        List<Object> items = (List<Object>)listObj;

                        for(Object obj: items){
                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            NewsTable pojo = NewsTable.createFromMap(itemMap, false, categoryId);
                            dao.createOrUpdate(pojo);
                        }
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Adds a single quote at each end that lacks one: x becomes 'x', and 'x also becomes 'x'.
     * Quotes inside the value are left as they are.
     */
    private static String processSite(String site){
        String ret = site;

        if(!ret.startsWith("'"))
            ret = "'" + ret;

        if(!ret.endsWith("'"))
            ret += "'";

        return ret;
    }

    /**
     * Splits on commas and quotes each piece without trimming, so "a, b" becomes 'a',' b'. The
     * final substring cuts off the trailing comma added after the last piece.
     */
    private static String processSubject(String subject){
        String res = "";

        String[] items = subject.split(",");

        StringBuffer buff = new StringBuffer();

        for(String item: items){
            buff.append("'" + item + "',");
        }

        res = buff.toString();

        res = res.substring(0, res.length()-1);

        return res;
    }

    /**
     * Stores the team news list fetched for categoryId, building each row with that id. A non-200
     * status stores nothing, and a missing status faults the task.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateTeamCategory(final Context context, final DatabaseHelper helper, final String categoryId){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                List<Object> items = getResponseList(context, context.getString(R.string.cfg_team_news, categoryId));

                if(items != null){
                    Dao<TeamNewsTable, String> dao = helper.getStringDao(TeamNewsTable.class);

                    for(Object obj: items){
                        dao.createOrUpdate(TeamNewsTable.createFromMap((Map<String, Object>) obj, false, categoryId));
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Each top item is written twice: once as a TopNewsTable row, and once as a NewsTable row
     * through storeKeepingCategory, so the same item also lands in the news table.
     */
    @SuppressWarnings({"unchecked"})
    public static Task<Void> updateTopNews(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                String url = context.getString(R.string.cfg_content_top);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);

                Integer status = (Integer)map.get("status");

                if(status == 200){
                    Object listObj = map.get("response");
                    if(listObj != null){
                        Dao<TopNewsTable, String> daoTopNews = helper.getStringDao(TopNewsTable.class);
                        Dao<NewsTable, String> daoNews = helper.getStringDao(NewsTable.class);

                        List<Object> items = (List<Object>)listObj;
                        for(Object obj: items){
                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            TopNewsTable pojo = TopNewsTable.createFromMap(itemMap, true, null);
                            daoTopNews.createOrUpdate(pojo);

                            NewsTable pojoNews = NewsTable.createFromMap(itemMap, true, null);
                            storeKeepingCategory(daoNews, pojoNews);
                        }
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stores every top item as updateTopNews does, and also returns up to size items in response
     * order. For example, size 3 with 10 items stores 10 and returns the first 3. The result is
     * null when the status is not 200 or the list is missing, and empty when size is 0 or less.
     */
    @SuppressWarnings({"unchecked"})
    public static Task<List<TopNewsTable>> updateAndGetTopNews(final Context context, final DatabaseHelper helper, final int size){
        return Task.call(new Callable<List<TopNewsTable>>(){
            @Override
            public List<TopNewsTable> call() throws ParseException, SQLException{

                String url = context.getString(R.string.cfg_content_top);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);

                List<TopNewsTable> result = null;

                Integer status = (Integer)map.get("status");

                if(status == 200){
                    Object listObj = map.get("response");
                    if(listObj != null){
                        Dao<TopNewsTable, String> daoTopNews = helper.getStringDao(TopNewsTable.class);
                        Dao<NewsTable, String> daoNews = helper.getStringDao(NewsTable.class);

                        List<Object> items = (List<Object>)listObj;

                        result = new LinkedList<>();
                        int i=0;
                        for(Object obj: items){

                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            // only the first "size" items are returned, all of them are stored
                            if(i < size){
                                // A separate object is built for the result, so the returned items
                                // are not the instances handed to the DAO.
                                TopNewsTable res = TopNewsTable.createFromMap(itemMap, true, null);
                                result.add(res);
                                i++;
                            }

                            TopNewsTable pojo = TopNewsTable.createFromMap(itemMap, true, null);
                            daoTopNews.createOrUpdate(pojo);

                            NewsTable pojoNews = NewsTable.createFromMap(itemMap, true, null);
                            storeKeepingCategory(daoNews, pojoNews);
                        }
                    }
                }
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stores the video section list as VideoTable rows. A non-200 status or a missing list stores
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateVideosHP(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                String url = context.getString(R.string.cfg_video_section);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);

                Integer status = (Integer)map.get("status");

                if(status == 200){
                    Object listObj = map.get("response");
                    if(listObj != null){
                        Dao<VideoTable, String> dao = helper.getStringDao(VideoTable.class);

                        List<Object> items = (List<Object>)listObj;
                        for(Object obj: items){
                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            VideoTable pojo = VideoTable.createFromMap(itemMap, true, null);
                            dao.createOrUpdate(pojo);
                        }
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Each home item is stored as a HomeNewsTable row and again as a NewsTable row through
     * storeKeepingCategory. Nothing is stored unless the status is 200 and a "response" list is
     * present.
     */
    @SuppressWarnings({"unchecked"})
    public static Task<Void> updateHpNews(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                String url = context.getString(R.string.cfg_content_hp);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);

                Integer status = (Integer)map.get("status");

                if(status == 200){
                    map = JSONUtils.toMap(response);

                    Object listObj = map.get("response");
                    if(listObj != null){
                        Dao<HomeNewsTable, String> daoHome = helper.getStringDao(HomeNewsTable.class);
                        Dao<NewsTable, String> daoNews = helper.getStringDao(NewsTable.class);

                        List<Object> items = (List<Object>)listObj;
                        for(Object obj: items){
                            Map<String,Object> itemMap = (Map<String, Object>) obj;

                            HomeNewsTable pojo = HomeNewsTable.createFromMap(itemMap, false, null);
                            daoHome.createOrUpdate(pojo);

                            NewsTable pojoNews = NewsTable.createFromMap(itemMap, false, null);
                            storeKeepingCategory(daoNews, pojoNews);
                        }
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Returns the home video boxes without storing them. Here "response" is a JSON object whose
     * values are the entries, so its keys are dropped and the order is the parsed map's iteration
     * order. The result is null when the status is not 200 or "response" is missing.
     */
    @SuppressWarnings({"unchecked"})
    public static Task<List<VideoHomePojo>> getHomeVideos(final Context context, final DatabaseHelper helper){

        return Task.call(new Callable<List<VideoHomePojo>>(){
            @Override
            public List<VideoHomePojo> call(){

                List<VideoHomePojo> result = null;

                String url = context.getString(R.string.cfg_video_home);
                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);
                Integer status = (Integer)map.get("status");
                if(status == 200){
                    Object objResponse = map.get("response");
                    if(objResponse != null){
                        Map<String, Map<String, Object>> responseItems = (Map<String, Map<String, Object>>)objResponse;
                        result = new ArrayList<VideoHomePojo>();
                        for(Map<String, Object> item: responseItems.values()){
                            VideoHomePojo home = new VideoHomePojo();

                            home.title = (String) item.get("title");
                            home.testina = (String) item.get("testina");
                            home.url = (String) item.get("url");
                            home.image = (String) item.get("image");
                            home.imageMobile = (String) item.get("image-mobile");

                            result.add(home);
                        }
                    }
                }
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stores every member from cfg_members through MembersTable.createFromMap. A non-200 status
     * stores nothing.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateMembers(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws SQLException{

                List<Object> items = getResponseList(context, context.getString(R.string.cfg_members));

                if(items != null){
                    Dao<MembersTable, String> dao = helper.getStringDao(MembersTable.class);

                    for(Object obj: items){
                        dao.createOrUpdate(MembersTable.createFromMap((Map<String, Object>) obj));
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stores the news of one member, building each row with memberId. A non-200 status stores
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public static Task<Void> updateMemberNews(final Context context, final DatabaseHelper helper, final String memberId){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws ParseException, SQLException{

                List<Object> items = getResponseList(context, context.getString(R.string.cfg_member_news, memberId));

                if(items != null){
                    Dao<MemberNewsTable, String> dao = helper.getStringDao(MemberNewsTable.class);

                    for(Object obj: items){
                        dao.createOrUpdate(MemberNewsTable.createFromMap((Map<String, Object>) obj, false, memberId));
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stores every team from cfg_teams. A non-200 status stores nothing, and a missing status
     * faults the task.
     */
    public static Task<Void> updateTeam(final Context context, final DatabaseHelper helper){
        return Task.call(new Callable<Void>(){
            @Override
            public Void call() throws SQLException{

                List<Object> items = getResponseList(context, context.getString(R.string.cfg_teams));

                if(items != null){
                    Dao<TeamTable, String> dao = helper.getStringDao(TeamTable.class);

                    for(Object obj: items){
                        // TeamTable is read through its Jackson fields
                        dao.createOrUpdate(JSONUtils.checkMapper().convertValue(obj, TeamTable.class));
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Returns at most count related items for bid, built by MemberNewsTable.createFromMap and not
     * stored. The break after index count-1 caps the list, so count 3 over 10 items gives 3. With
     * count 0 or less, i never equals count-1, so every item is returned.
     */
    @SuppressWarnings({"unchecked"})
    public static Task<List<NewsTable>> loadRelated(final Context context, final String bid, final int count){

        return Task.call(new Callable<List<NewsTable>>(){
            @Override
            public List<NewsTable> call() throws ParseException{

                String url = context.getString(R.string.cfg_related, bid);

                url = escapeUrl(url);

                String response = getJsonContent(context, url);

                Map<String, Object> map = JSONUtils.toMap(response);
                Integer status = (Integer)map.get("status");

                List<NewsTable> res = null;

                if(status == 200){
                    Object listObj = map.get("response");

                    if(listObj != null){

                        List<Object> items = (List<Object>)listObj;

                        res = new ArrayList<NewsTable>();

                        int i=0;
                        for(Object item: items){
                            Map<String,Object> itemMap = (Map<String, Object>) item;

                            NewsTable n = MemberNewsTable.createFromMap(itemMap, true, null);
                            res.add(n);

                            if(i == (count-1)){
                                break ;
                            }else{
                                i++;
                            }
                        }
                    }
                }
                return res;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    // HELPER

    /**
     * Stores a home or top row. A row that a category fetch stored keeps its categoryId, so it
     * stays in its category tab.
     */
    private static void storeKeepingCategory(Dao<NewsTable, String> dao, NewsTable news) throws SQLException {
        // The stored row is looked up by pk. For an item not yet stored, categoryId stays as the
        // factory set it.
        NewsTable stored = dao.queryForId(news.pk);
        if(stored != null){
            news.categoryId = stored.categoryId;
        }
        dao.createOrUpdate(news);
    }

    /**
     * The "response" list of the answer to url, or null when the status is not 200 or the list is
     * missing. A missing status or an unparsable answer throws, which faults the calling task.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> getResponseList(Context context, String url){
        // The URL is escaped here and then resolved by getJsonContent, so callers pass the raw
        // formatted resource string.
        Map<String, Object> map = JSONUtils.toMap(getJsonContent(context, escapeUrl(url)));

        Integer status = (Integer)map.get("status");

        return status == 200 ? (List<Object>)map.get("response") : null;
    }

    private static String getJsonContent(Context context, String url){

        String requireAuth = context.getString(RES_REQ_AUTH);
        String credentials = context.getString(RES_CREDENTIALS);

        String response;

        // Absolute http or https URLs are used as given. A relative string makes new URL throw in
        // escapeUrl, so it arrives here unescaped and only gets the endpoint prefix below.
        // Credentials are sent only when RES_REQ_AUTH is exactly "true", case-sensitive; otherwise
        // null is passed.
        if(url.startsWith("http://") || url.startsWith("https://")){
            response = HttpUtils.doGet(url, "true".equals(requireAuth) ? credentials : null);
        }else{
            // relative paths are resolved against the configured endpoint
            String prefix = context.getString(RES_EP);
            response = HttpUtils.doGet(prefix + url, "true".equals(requireAuth) ? credentials : null);
        }
        return response;
    }

    /**
     * Posts a comment, or a reply when parent is a comment id ("0" for top level). The result is
     * the server's answer as text, or null when it refuses the comment ("status":1).
     */
    public static Task<String> addComment(final Context context, final String postId, final String blogId, final String parent, final String userId, final String email, final String content){
        return Task.call(new Callable<String>(){
            @Override
            public String call() throws IOException{

                // blogId, userId and email go through String.valueOf, so a null one becomes the
                // text "null". postId, parent and content are passed as they are. email fills both
                // the author and the author email fields.
                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("comment_post_ID", postId)
                        .addFormDataPart("blog_id", String.valueOf(blogId))
                        .addFormDataPart("comment_parent", parent)
                        .addFormDataPart("user_id", String.valueOf(userId))
                        .addFormDataPart("comment_author", String.valueOf(email))
                        .addFormDataPart("comment_author_email", String.valueOf(email))
                        .addFormDataPart("comment_content", content)
                        .build();

                Request request = new Request.Builder()
                        .url(context.getString(R.string.cfg_add_comment))
                        .post(formBody)
                        .build();

                // execute blocks this background thread until the answer arrives, and a network
                // failure throws IOException, faulting the task. The body is read whatever the
                // HTTP code, and only a body containing "status":1 with no spaces maps to null.
                Response response = new OkHttpClient().newCall(request).execute();
                String answer = response.body().string();
                return answer.contains("\"status\":1") ? null : answer;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    // Rebuilds the URL through URI so that illegal characters get escaped
    private static String escapeUrl(String url){
        URL u = null;
        try{
            // The multi-argument URI constructor quotes characters that are illegal in each part
            // and always quotes '%'. For example, a space becomes %20 and %20 becomes %2520, so an
            // already-encoded string gets encoded twice. If new URL throws, u stays null and the
            // input comes back unchanged. If only the URI step fails, u is still the parsed URL
            // and its text is returned.
            u = new URL(url);
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            u = uri.toURL();
        }catch(Exception e){
            e.printStackTrace();
        }
        return u != null ? u.toString() : url;
    }

}
