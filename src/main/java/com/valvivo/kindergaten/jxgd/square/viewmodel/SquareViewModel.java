/*
 * Builds signed form requests for the square's post, comment, like and follow endpoints, sends
 * them through the AppServer singleton, and turns the JSON replies into Theme, Posts, Comment,
 * PostUser or Integer results for the caller's listener. Every public method fills a HashMap of
 * string parameters and adds a key that is the MD5 of an id followed by a fixed salt. The six
 * earlier methods also add the current account's role and build their URL from AppContext's
 * gateway, while the later ones send appver and client and use a fixed gateway address. Each
 * callback parses data only when errcode is 0 and otherwise hands null to a non-null listener
 * along with errcode and errmsg. Paged calls send fetchnum 10 and a nextid cursor and pass the
 * server's next cursor back, so the caller can request the following page.
 */
package com.valvivo.kindergaten.jxgd.square.viewmodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListenerFriend;
import com.valvivo.kindergaten.jxgd.square.entity.Comment;
import com.valvivo.kindergaten.jxgd.square.entity.Like;
import com.valvivo.kindergaten.jxgd.square.entity.PostUser;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.EmojiParseUtil;
import com.valvivo.core.log.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, so methods can be called in any order; each result reaches the
 * caller through the listener it passes in, not as a return value.
 */
public class SquareViewModel {
    /**
     * Single shared instance, created by getInstance on first use; the class has no other fields,
     * so calls depend only on their arguments and on the account data held by AppServer.
     */
    private static SquareViewModel squareViewModel;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SquareViewModel getInstance() {
        if (squareViewModel == null) {
            squareViewModel = new SquareViewModel();
        }
        return squareViewModel;
    }


    /**
     * Fetches one page of posts for a theme and post type; nextId is the paging cursor, and on
     * success the listener gets the two-entry list from getSquareData plus the cursor for the next
     * page.
     */
    public void getPostList(int nextId, int themeid, int ptype, final OnAppRequestListenerFriend listener) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // Requires account info to be present, since getAccountInfo is dereferenced here and again
        // when the key is built.
        params.put("userid", AppServer.getInstance().getAccountInfo().getUid() + "");
        params.put("themeid", themeid + "");
        params.put("ptype", ptype + "");
        // Page size is fixed at ten posts per request.
        params.put("fetchnum", "10");
        params.put("nextid", nextId + "");
        // For uid 1001 the hashed text is "1001" with the salt appended; the MD5 of that becomes
        // the key parameter.
        String string = AppServer.getInstance().getAccountInfo().getUid() + "YOUR_KEY_SALT";
        String key = AppUtils.md5(string);
        params.put("key", key);
        // Role is added only when account info exists.
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/getPostList";
        AppServer.getInstance().sendVolleyRequestStringFriend(params, url, new AppServer.OnSendRequestListenerFriend() {
            @Override
            public void onSendRequestfriend(int errcode, String errmsg, String data, int nextid) {
                Object ret = null;
                if (errcode == 0) {
                    // A null or empty body on success ends the callback here, so in that case the
                    // listener is not called at all.
                    if (data == null || data.equals("")) return;
                    // getSquareData returns null on a JSON error, so the listener can receive
                    // errcode 0 with a null result.
                    ret = getSquareData(data);

                }
                // On a nonzero errcode ret stays null; nextid is forwarded exactly as AppServer
                // supplied it.
                if (listener != null) {
                    listener.onAppRequestFriend(errcode, errmsg, ret, nextid);
                }
            }
        });
    }


    /**
     * Reads the theme and post values from the reply object and parses each as a JSON array with
     * Gson; the result is a list whose entry 0 is List<Theme> and entry 1 is List<Posts>, or null
     * when the text is not an object or a key is missing.
     */
    private Object getSquareData(String data) {
        Gson gson = new Gson();
        List<Object> list = new ArrayList<Object>();
        Object obj = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String theme = jsonObject.getString("theme");
            // The anonymous TypeToken subclass carries the generic List<Theme> type so Gson builds
            // Theme objects rather than generic maps.
            List<Theme> themes = gson.fromJson(theme, (new TypeToken<List<Theme>>() {
            }).getType());
            String post = jsonObject.getString("post");
            List<Posts> posts = gson.fromJson(post, (new TypeToken<List<Posts>>() {
            }).getType());
            // Themes go first and posts second, so the result must be indexed in that order.
            list.add(themes);
            list.add(posts);
            obj = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Builds one Posts, with its comments and likes attached, from a detail reply that holds the
     * arrays post, comment and like. Every field is read with getInt or getString, so one missing
     * field in any element throws JSONException and the whole result becomes null. data must be a
     * String, because it is cast before parsing.
     */
    private Posts getDetail(Object data) {
        Posts post = null;
        try {
            JSONObject jsonObject = new JSONObject((String) data);
            JSONArray postArray = jsonObject.getJSONArray("post");
            JSONArray commentArray = jsonObject.getJSONArray("comment");
            JSONArray likeArray = jsonObject.getJSONArray("like");
            ArrayList<Comment> commentList = new ArrayList<Comment>();
            ArrayList<Like> likeList = new ArrayList<Like>();
            // Comments and likes are collected before the post is built because the Posts
            // constructor takes both lists.
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject commentJson = commentArray.getJSONObject(i);
                Comment comment = new Comment(commentJson.getInt("commentid"), commentJson.getString("contents")
                        , commentJson.getInt("userid"), commentJson.getInt("touserid"), commentJson.getString("adddate")
                        , commentJson.getString("nickname"), commentJson.getString("headpic"), commentJson.getString("tonickname"));
                commentList.add(comment);
            }
            for (int i = 0; i < likeArray.length(); i++) {
                JSONObject likeJson = likeArray.getJSONObject(i);
                Like like = new Like(likeJson.getInt("userid"), likeJson.getString("nickname"), likeJson.getString("headpic"));
                likeList.add(like);
            }
            // Only the first element of the post array is used; an empty array throws here and the
            // method returns null.
            JSONObject postJson = postArray.getJSONObject(0);
            // A post with no comments or likes still gets empty lists rather than null, because
            // both lists are created before the loops.
            post = new Posts(postJson.getInt("postid"), postJson.getInt("userid"), postJson.getString("headpic")
                    , postJson.getString("nickname"), postJson.getString("title"), postJson.getString("theme")
                    , postJson.getString("contents"), postJson.getInt("file_type"), postJson.getString("file_url")
                    , postJson.getString("file_length"), postJson.getString("addtime"), postJson.getString("updatetime")
                    , postJson.getInt("likecnt"), postJson.getInt("commentcnt"), postJson.getInt("istop")
                    , postJson.getInt("islike"), postJson.getInt("iscollect"), postJson.getInt("themeid"), commentList, likeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post;
    }

    //添加帖子
    public void createPost(Posts post, final OnAppRequestListener listener) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // The author id comes from the Posts object, not from the logged-in account, and the key
        // is signed with that same id.
        params.put("userid", post.getUserid() + "");
        // Title and contents go through EmojiParseUtil before sending; the log line below still
        // prints the unconverted text.
        String title = EmojiParseUtil.parseEmoji(post.getTitle());
        params.put("title", title);
        String contents = EmojiParseUtil.parseEmoji(post.getContents());
        params.put("contents", contents);
        params.put("file_type", post.getFile_type() + "");
        params.put("file_url", post.getFile_url());
        params.put("file_length", post.getFile_length());
        params.put("themeid", post.getThemeid() + "");
        String key = AppUtils.md5(post.getUserid() + "YOUR_KEY_SALT");
        params.put("key", key);
        //添加角色
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }

        // Logs the raw title and contents together with the file and theme fields before the
        // request goes out.
        UtilsLog.i("SquareViewModel", "Userid" + post.getUserid() + "Title" + post.getTitle()
                + "Contents" + post.getContents() + "filetype: " + post.getFile_type()
                + "getFile_url" + post.getFile_url() + "getFile_length" + post.getFile_length() + "getThemeid"
                + post.getThemeid());
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/createPost";
        // The reply body is ignored, so the listener only learns errcode and errmsg.
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, null);
                }
            }
        });
    }

    //删除帖子
    public void deletePost(int postid, final OnAppRequestListener listener) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // The key is derived from the post id, not a user id; for postid 42 the hashed text is
        // "42" followed by the salt.
        params.put("postid", postid + "");
        String key = AppUtils.md5(postid + "YOUR_KEY_SALT");
        params.put("key", key);
        //添加角色
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/deletePost";
        // Response data is discarded and the listener receives null as the result.
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, null);
                }
            }
        });
    }


    //添加评论
    public void createComment(final OnAppRequestListener listener, Comment comment, int postid) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // Sender and recipient ids come from the Comment object, and the key is signed with the
        // sender's id.
        params.put("userid", comment.getUserid() + "");
        params.put("touserid", comment.getTouserid() + "");
        params.put("postid", postid + "");
        // Comment text gets the same emoji conversion as post titles and contents.
        String content = EmojiParseUtil.parseEmoji(comment.getContents());
        params.put("contents", content);
        // The comment's file fields are sent unchanged; file_type is put directly, so it is
        // already a String here, unlike the int used for posts.
        params.put("file_type", comment.getFile_type());
        params.put("file_url", comment.getFile_url());
        params.put("file_length", comment.getFile_length());
        String key = AppUtils.md5(comment.getUserid() + "YOUR_KEY_SALT");
        params.put("key", key);
        //添加角色
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/createComment";
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                Object ret = null;
                if (errcode == 0) {
                    Gson gson = new Gson();
                    // On success data is parsed as a single Comment object and handed to the
                    // listener; on failure the listener gets null.
                    Comment comment = gson.fromJson(data, Comment.class);
                    ret = comment;
                }
                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, ret);
                }
            }
        });
    }

    //删除评论
    public void deleteComment(final OnAppRequestListener listener, int commentid) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // The key is signed with the comment id; for commentid 9 the hashed text is "9" followed
        // by the salt.
        params.put("commentid", commentid + "");
        String key = AppUtils.md5(commentid + "YOUR_KEY_SALT");
        params.put("key", key);
        //添加角色
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/deleteComment";
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, null);
                }
            }
        });
    }


    //点赞
    public void isLike(int postid, final OnAppRequestListener listener) {
        //添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // Acts as the logged-in account: both the userid parameter and the key use its id.
        params.put("userid", AppServer.getInstance().getAccountInfo().getUid() + "");
        params.put("postid", postid + "");
        String key = AppUtils.md5(AppServer.getInstance().getAccountInfo().getUid() + "YOUR_KEY_SALT");
        params.put("key", key);
        //添加角色
        if (AppServer.getInstance().getAccountInfo() != null) {
            params.put("role", AppServer.getInstance().getAccountInfo().getRole() + "");
        }
        //发送请求
        String url = AppContext.getInstance().getATSMainGateWay() + "/post/isLike";
        // Only the status reaches the listener; the response data is not read.
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, null);
                }
            }
        });
    }

    //获取最新帖子列表
    public void postGetlistBytime(int nextId, final OnAppRequestListenerFriend listener) {

        // Requests one page of ten posts from postGetlistBytime; like the other fixed-address
        // calls, it sends appver and client instead of role.
        HashMap<String, String> params = new HashMap<String, String>();
        String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("fetchnum", "10");
        params.put("nextid", nextId + "");
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        // Signed with the viewer's uid, like getPostList.
        String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postGetlistBytime";
        AppServer.getInstance().sendVolleyRequestStringFriend(params,
                url,
                new AppServer.OnSendRequestListenerFriend()

                {
                    @Override
                    public void onSendRequestfriend(int errcode, String errmsg, String data, int nextid) {
                        Object ret = null;
                        if (errcode == 0) {
                            UtilsLog.e("SquareViewModel", "获取最新列表成功，nextId = " + nextid);
                            Gson gson = new Gson();
                            // data is expected to be a bare JSON array of posts, not the theme and
                            // post object that getPostList parses.
                            List<Posts> list = gson.fromJson(data, (new TypeToken<List<Posts>>() {
                            }).getType());

                            ret = list;
                            UtilsLog.e("SquareViewModel", "解析最新列表成功");
                        } else {
                            UtilsLog.e("SquareViewModel", "获取最新列表失败");
                        }

                        if (listener != null) {
                            // The reply's nextid is forwarded so the caller can pass it back as
                            // nextId for the next page.
                            listener.onAppRequestFriend(errcode, errmsg, ret, nextid);
                        }
                    }
                }

        );
    }

    //获取最热帖子列表
    public void postGetlistByhot(int nextId, final OnAppRequestListenerFriend listener) {
        // Same parameters, signing and parsing as postGetlistBytime; only the endpoint and the log
        // text differ.
        HashMap<String, String> params = new HashMap<String, String>();
        String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("fetchnum", "10");
        params.put("nextid", nextId + "");
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");
        String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postGetlistByhot";
        AppServer.getInstance().sendVolleyRequestStringFriend(params,
                url,
                new AppServer.OnSendRequestListenerFriend() {
                    @Override
                    public void onSendRequestfriend(int errcode, String errmsg, String data, int nextid) {
                        Object ret = null;
                        if (errcode == 0) {
                            UtilsLog.e("SquareViewModel", "获取最热列表成功，nextId = " + nextid);
                            Gson gson = new Gson();
                            List<Posts> list = gson.fromJson(data, (new TypeToken<List<Posts>>() {
                            }).getType());

                            ret = list;
                            UtilsLog.e("SquareViewModel", "解析最热列表成功");
                        } else {
                            UtilsLog.e("SquareViewModel", "获取最热列表失败");
                        }

                        if (listener != null) {
                            listener.onAppRequestFriend(errcode, errmsg, ret, nextid);
                        }

                    }
                });
    }


    //获取关注列表
    public void postGetCollect(final OnAppRequestListener listener) {
        // Fetches the followed-user list in a single unpaged request, so no fetchnum or nextid is
        // sent and the plain OnAppRequestListener is used.
        HashMap<String, String> params = new HashMap<String, String>();
        String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");
        String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postGetCollect";
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int errcode, String errmsg, String data) {
                Object ret = null;
                if (errcode == 0) {
                    Gson gson = new Gson();
                    // Success data is parsed as a JSON array of PostUser entries rather than
                    // posts.
                    List<PostUser> list = gson.fromJson(data, (new TypeToken<List<PostUser>>() {
                    }).getType());
                    ret = list;
                    UtilsLog.e("SquareViewModel", "获取关注列表成功");
                } else {
                    UtilsLog.e("SquareViewModel", "获取关注列表失败");
                }

                if (listener != null) {
                    listener.onAppRequest(errcode, errmsg, ret);
                }
            }
        });
    }


    //获取自己发布的帖子列表
    public void postGetlistByme(int nextId, final OnAppRequestListenerFriend listener) {
        // Lists the logged-in user's own posts, with the same paging and signing as
        // postGetlistBytime.
        HashMap<String, String> params = new HashMap<String, String>();
        final String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("fetchnum", "10");
        params.put("nextid", nextId + "");
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        final String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postGetlistByme";
        AppServer.getInstance().sendVolleyRequestStringFriend(params,
                url,
                new AppServer.OnSendRequestListenerFriend() {
                    @Override
                    public void onSendRequestfriend(int errcode, String errmsg, String data, int nextid) {
                        Object ret = null;
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            List<Posts> list = gson.fromJson(data, (new TypeToken<List<Posts>>() {
                            }).getType());
                            ret = list;
                            UtilsLog.e("SquareViewModel", "获取发布列表成功");
                        } else {
                            UtilsLog.e("SquareViewModel", "获取发布列表失败");
                        }

                        if (listener != null) {
                            listener.onAppRequestFriend(errcode, errmsg, ret, nextid);
                        }
                    }
                });
    }


    //获取某人的帖子列表
    public void postGetlistByuser(final int focusid, int nextId, final OnAppRequestListenerFriend listener) {
        // cuserid names the user whose posts are listed and userid is the viewer; the key is
        // signed with focusid, the viewed user, not the viewer.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cuserid", focusid + "");
        params.put("userid", AppServer.getInstance().getAccountInfo().getUid() + "");
        params.put("fetchnum", "10");
        params.put("nextid", nextId + "");
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        // For focusid 7 the hashed text is "7" followed by the salt.
        String key = AppUtils.md5(focusid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postGetlistByuser";
        AppServer.getInstance().sendVolleyRequestStringFriend(params,
                url,
                new AppServer.OnSendRequestListenerFriend() {
                    @Override
                    public void onSendRequestfriend(int errcode, String errmsg, String data, int nextid) {
                        Object ret = null;
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            List<Posts> list = gson.fromJson(data, (new TypeToken<List<Posts>>() {
                            }).getType());
                            ret = list;
                            UtilsLog.e("SquareViewModel", "获取某人的帖子列表成功");
                        } else {
                            UtilsLog.e("SquareViewModel", "获取某人的帖子列表失败");
                        }

                        if (listener != null) {
                            listener.onAppRequestFriend(errcode, errmsg, ret, nextid);
                        }
                    }
                });
    }


    //获取当前帖子的 点赞 收藏 评论
    public void getPostDetail(final OnAppRequestListener listener, final int postid) {
        // Loads one post's detail from getPostDetailV2; postid is final so the callback can
        // include it in the log line.
        HashMap<String, String> params = new HashMap<String, String>();
        final String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("postid", "" + postid);
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        final String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/getPostDetailV2";
        AppServer.getInstance().sendVolleyRequestString(params,
                url,
                new AppServer.OnSendRequestListener() {
                    @Override
                    public void onSendRequest(int errcode, String errmsg, String data) {
                        Object ret = null;
                        if (errcode == 0) {
                            // getDetail returns null on any parse error, so errcode 0 can still
                            // deliver a null post to the listener.
                            Posts posts = getDetail(data);
                            ret = posts;
                            UtilsLog.e("SquareViewModel", "获取帖子明细成功,postid = " + postid);
                        } else {
                            UtilsLog.e("SquareViewModel", "获取帖子明细失败");
                        }


                        if (listener != null) {
                            listener.onAppRequest(errcode, errmsg, ret);
                        }
                    }
                });
    }

    //获取最热、最新列表的红点标记
    public void postReddot(String hotdate, String timedate, final OnAppRequestListener listener) {
        // Requests the flags for the hot and time lists; hotdate and timedate are passed through
        // as given, and no userid parameter is sent, only the key derived from the current uid.
        HashMap<String, String> params = new HashMap<String, String>();
        final String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("hotdate", hotdate);
        params.put("timedate", timedate);
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        final String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postReddot";
        AppServer.getInstance().sendVolleyRequestString(params,
                url,
                new AppServer.OnSendRequestListener() {
                    @Override
                    public void onSendRequest(int errcode, String errmsg, String data) {
                        // The result is a two-element Integer array, index 0 hottag and index 1
                        // timetag, or null when errcode is nonzero or parsing fails.
                        Integer[] obj = null;
                        if (errcode == 0) {
                            try {
                                JSONArray jsonArray = new JSONArray(data);
                                // Only the first object of the reply array is read; for data
                                // [{"hottag":1,"timetag":0}] the listener receives {1, 0}.
                                JSONObject obj1 = jsonArray.getJSONObject(0);
                                int hottag = obj1.getInt("hottag");
                                int timetag = obj1.getInt("timetag");
                                obj = new Integer[]{hottag, timetag};
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        if (listener != null) {
                            listener.onAppRequest(errcode, errmsg, obj);
                        }
                    }
                });
    }

    //按tag更新对某用户的关注
    public void postCreatecollectByuser(final int cuserid, int tag, final OnAppRequestListener listener) {
        // Updates the current user's follow state toward cuserid; tag is forwarded as text
        // unchanged, and cuserid is final so the callback can log it.
        HashMap<String, String> params = new HashMap<String, String>();
        final String uid = AppServer.getInstance().getAccountInfo().getUid() + "";
        params.put("userid", uid);
        params.put("cuserid", cuserid + "");
        params.put("tag", tag + "");
        params.put("appver", AppUtils.getVersionName());
        params.put("client", "1");

        final String key = AppUtils.md5(uid + "YOUR_KEY_SALT");
        params.put("key", key);

        String url = "http://gateway.example/post/postCreatecollectByuser";
        AppServer.getInstance().sendVolleyRequestString(params,
                url,
                new AppServer.OnSendRequestListener() {
                    @Override
                    public void onSendRequest(int errcode, String errmsg, String data) {

                        // Logs the target id and the server message for every outcome, success or
                        // failure, before the listener is told.
                        UtilsLog.e("SquareViewModel", "collect id = " + cuserid + ":" + errmsg);


                        if (listener != null) {
                            listener.onAppRequest(errcode, errmsg, null);
                        }
                    }
                });
    }


}
