// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ralmenia.linglong.backend.BackendServer.intParam;
import static com.ralmenia.linglong.backend.BackendServer.map;
import static com.ralmenia.linglong.backend.SalonRoutes.page;
import static com.ralmenia.linglong.backend.SalonRoutes.post;
import static com.ralmenia.linglong.backend.SalonRoutes.postJson;
import static com.ralmenia.linglong.backend.SalonRoutes.route;

/**
 * Routes of the salon detail page: the web page bundle the app serves from its local server
 * (util/getH5Bundle), likes on take-parts and the feed of the most liked ones (the page's
 * "halo" view), and deleting one's own comment.
 */
final class SalonDetailRoutes {
    private SalonDetailRoutes() {}

    static void register(BackendServer s) {
        Store users = s.store();
        ContentStore cs = s.content();

        s.route("util/getH5Bundle", p -> map("files", List.of(
                map("path", "dist/index.html", "data", base64(String.join("\n", PAGE).getBytes(StandardCharsets.UTF_8))),
                map("path", "dist/img/default_head.png", "data", base64(png(0x9E9E9E))))));

        // A like from the viewer; attCount = how many of the writer's take-parts the viewer liked.
        route(s, "post/like", p -> {
            Store.User u = s.requireUser(p);
            ContentStore.Post post = post(cs, p);
            if (post.likes.add(u.id)) {
                users.addUp(post.createrId, cs.salon(post.salonId).labelId);
                Store.Message m = SalonRoutes.tell(users, post.createrId, 7, 3, u, "赞了你的参与", cs.salon(post.salonId));
                if (m != null) {
                    m.postId = post.id;
                    m.content = SalonRoutes.text(post.content);
                }
            }
            int att = 0;
            for (ContentStore.Post other : cs.postsBy(post.createrId)) if (other.likes.contains(u.id)) att++;
            return map("like_count", post.likes.size(), "attCount", att);
        });

        // Take-parts of all salons, most liked first.
        route(s, "post/queryHotPosts", p -> {
            List<ContentStore.Post> all = new ArrayList<>();
            for (ContentStore.Salon salon : cs.salons(0)) all.addAll(cs.takeParts(salon.id, false));
            all.sort(Comparator.comparingInt((ContentStore.Post x) -> -x.likes.size()));
            List<Map<String, Object>> out = new ArrayList<>();
            for (ContentStore.Post post : all) out.add(postJson(cs, users, post));
            return page(p, out, "post");
        });

        route(s, "comment/delete", p -> {
            Store.User u = s.requireUser(p);
            ContentStore.Comment c = cs.comment(intParam(p, "commentId", -1));
            if (c == null) throw new ApiError(ApiError.NOT_FOUND, "评论不存在");
            if (c.createrId != u.id) throw new ApiError(ApiError.NOT_ALLOWED, "只能删除自己的评论");
            cs.deleteComment(c);
            return null;
        });
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] png(int rgb) {
        return BackendServer.png(new Color(rgb), 32);
    }

    /**
     * The page (dist/index.html): shows a salon and its take-parts (p absent), a salon's folded
     * take-parts (p=fold), the most liked take-parts (p=halo) or one take-part and its answers
     * (p=involve&cid=), read through the local server's proxy; it calls the app through
     * window.linglong.callAndroid(name, json) and answers the app's jsMethod(name, args...).
     */
    private static final String[] PAGE = {
            "<!DOCTYPE html>",
            "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">",
            "<title>沙龙</title>",
            "<style>",
            "body{margin:0;font:15px sans-serif;color:#333}",
            "a{color:#666;margin-right:12px;text-decoration:none}",
            ".head{padding:12px;border-bottom:8px solid #f2f2f2}",
            ".head h1{font-size:19px;margin:6px 0}",
            ".tag{color:#E5534B}",
            ".bar{padding:8px 12px;border-bottom:1px solid #eee}",
            ".item{padding:12px;border-bottom:1px solid #eee}",
            ".who img{width:32px;height:32px;border-radius:16px;vertical-align:middle;margin-right:6px}",
            ".body img{max-width:100%}",
            ".ops{margin-top:6px;font-size:13px}",
            ".vip{display:none}.on .vip{display:inline}",
            ".empty{padding:24px;text-align:center;color:#999}",
            "</style></head>",
            "<body><div id=\"head\"></div><div id=\"bar\" class=\"bar\"></div><div id=\"list\"></div><div id=\"more\" class=\"empty\"></div>",
            "<script>",
            "var q = {}, mode, salon = null, posts = [], filter = 5, page = 1, total = 1;",
            "location.search.substring(1).split('&').forEach(function (kv) {",
            "  var i = kv.indexOf('=');",
            "  if (i > 0) q[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1));",
            "});",
            "mode = q.p || 'detail';",
            "function $(id) { return document.getElementById(id); }",
            "function esc(s) {",
            "  return String(s == null ? '' : s).replace(/[&<>\"']/g, function (c) {",
            "    return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '\"': '&quot;', \"'\": '&#39;'}[c];",
            "  });",
            "}",
            "function call(name, obj) { if (window.linglong) window.linglong.callAndroid(name, JSON.stringify(obj || {})); }",
            "function act(name, arg, html) { return '<a data-act=\"' + name + '\" data-arg=\"' + esc(JSON.stringify(arg)) + '\">' + html + '</a>'; }",
            "function api(path, params, done) {",
            "  var x = new XMLHttpRequest(), body = [], k;",
            "  params.token = q.token || '';",
            "  for (k in params) body.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k]));",
            "  x.open('POST', '/' + path);",
            "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');",
            "  x.onload = function () {",
            "    var r;",
            "    try { r = JSON.parse(x.responseText); } catch (e) { r = {errorCode: -1, description: '网络错误'}; }",
            "    if (r.errorCode === 0) done(r.result); else call('toast', {msg: r.description});",
            "  };",
            "  x.send(body.join('&'));",
            "}",
            "function imgUrl(key) { return key && key !== '0' ? location.origin + '/' + key : ''; }",
            "function who(id, name, head) {",
            "  return act('openUserDetail', {userId: id}, '<img src=\"' + (imgUrl(head) || '/dist/img/default_head.png') + '\">' + esc(name));",
            "}",
            "function blocks(json) {",
            "  var list = [], urls = [], html = '';",
            "  try { list = JSON.parse(json || '[]'); } catch (e) { list = [{text: json}]; }",
            "  list.forEach(function (c) { if (imgUrl(c.image)) urls.push(imgUrl(c.image)); });",
            "  list.forEach(function (c) {",
            "    if (c.text) {",
            "      html += '<p>' + esc(c.text).replace(/https?:\\/\\/[^\\s<&]+/g, function (u) { return act('clickLink', {linkUrl: u}, u); }) + '</p>';",
            "    }",
            "    if (imgUrl(c.image)) {",
            "      html += act('clickImage', {imageURLArr: urls, index: urls.indexOf(imgUrl(c.image))}, '<img src=\"' + imgUrl(c.image) + '\">');",
            "    }",
            "  });",
            "  return html;",
            "}",
            "function item(p, i) {",
            "  var info = JSON.stringify(p), ft = +(p.friend_type || 0), mine = String(p.creater_id) === q.uid;",
            "  var takeId = p.type === 2 ? p.reply_id : p.id, h = '<div class=\"item\"><div class=\"who\">'",
            "    + who(p.creater_id, p.createrName, p.createrHeadImg) + '</div>';",
            "  if (mode === 'halo') h += act('todetail', {salonId: p.salon_id}, '《' + esc(p.salon_title) + '》');",
            "  h += '<div class=\"body\">' + blocks(p.content) + '</div><div class=\"ops\">'",
            "    + act('openCommentList', {friend_type: ft, takeId: p.id}, '评论 <span>' + (p.comment_count || 0) + '</span>')",
            "    + act('!like', {id: p.id, creater: p.creater_id}, '赞 <span>' + (p.like_count || 0) + '</span>')",
            "    + act('shareTakePart', {takePartInfo: info}, '分享');",
            "  if (mode !== 'halo') {",
            "    h += act('publishTakeAnswer', {takePartId: String(takeId), friend_type: ft}, '回应')",
            "      + act('showTakePartMenu', {takePartInfo: info}, '更多');",
            "  }",
            "  if (mode === 'detail' && mine) {",
            "    h += act('editTakePart', {takePartInfo: info}, '编辑') + act('deleteInvolve', {index: i, type: 7}, '删除');",
            "  }",
            "  if (mode === 'detail') {",
            "    h += '<span class=\"vip\">' + act('!dot', {id: p.id, code: 1}, '置顶') + act('!dot', {id: p.id, code: 2}, '折叠') + '</span>';",
            "  }",
            "  return h + '</div></div>';",
            "}",
            "function render() {",
            "  $('list').innerHTML = posts.length ? posts.map(item).join('') : '<div class=\"empty\">还没有参与</div>';",
            "  $('more').innerHTML = page < total ? act('!more', {}, '加载更多') : '';",
            "}",
            "function loadSalon() {",
            "  if (!q.sid || q.sid === '0') return;",
            "  api('salon/querySalonById', {salonId: q.sid}, function (d) {",
            "    var s = d.salon;",
            "    salon = d;",
            "    call('getSalonInfo', {salonInfo: JSON.stringify(d)});",
            "    if (mode === 'involve') {",
            "      $('head').innerHTML = '<div class=\"head\">' + act('clickHeaderTag', {}, '#' + esc(s.label))",
            "        + act('todetail', {salonId: s.id}, '《' + esc(s.title) + '》') + '</div>';",
            "    } else if (mode === 'detail') {",
            "      $('head').innerHTML = '<div class=\"head\">' + act('clickHeaderTag', {}, '<span class=\"tag\">#' + esc(s.label) + '</span>')",
            "        + '<h1>' + esc(s.title) + '</h1><div class=\"who\">' + who(d.creater.id, d.creater.name, d.creater.head_img)",
            "        + '</div><div class=\"body\">' + blocks(s.content) + '</div></div>';",
            "      $('bar').innerHTML = act('showSortMenu', {}, '筛选') + act('reportSalon', {}, '举报')",
            "        + (s.commodity === 1 ? act('openShopInfoDetail', {}, '相关商品') : '')",
            "        + (d.fold_count > 0 ? act('showFoldTakePart', {}, '被折叠的参与(' + d.fold_count + ')') : '');",
            "    }",
            "  });",
            "}",
            "function loadList(reset) {",
            "  var path, params;",
            "  if (reset) page = 1;",
            "  params = {page: page, size: 20};",
            "  if (mode === 'fold') {",
            "    path = 'post/queryFoldedPostsBySalonId';",
            "    params.salonId = q.sid;",
            "    params.type = 5;",
            "  } else if (mode === 'halo') {",
            "    path = 'post/queryHotPosts';",
            "  } else if (mode === 'involve') {",
            "    path = 'post/queryPostById';",
            "    params.postId = q.cid;",
            "  } else {",
            "    path = 'post/queryPostsBySalonId';",
            "    params.salonId = q.sid;",
            "    params.type = filter;",
            "    params.sort = 1;",
            "  }",
            "  api(path, params, function (d) {",
            "    posts = d.current_page === 1 ? d.post : posts.concat(d.post);",
            "    page = d.current_page;",
            "    total = d.total_page;",
            "    render();",
            "  });",
            "}",
            "function find(id) { return posts.filter(function (p) { return String(p.id) === String(id); })[0]; }",
            "function dot(id, code) {",
            "  var path = {1: 'post/pin', 3: 'post/pin', 2: 'post/fold', 4: 'post/fold', 7: 'post/delete', 8: 'post/delete'}[code];",
            "  if (path) {",
            "    api(path, {postId: id, great: code === 1 ? 1 : 0, fold: code === 2 ? 1 : 0}, function () { loadSalon(); loadList(true); });",
            "  }",
            "}",
            "var local = {",
            "  like: function (a) {",
            "    api('post/like', {postId: a.id}, function (d) {",
            "      var p = find(a.id);",
            "      if (p) { p.like_count = d.like_count; render(); }",
            "      if (String(a.creater) !== q.uid) call('showFriendParise', {friendId: a.creater, attCount: d.attCount});",
            "    });",
            "  },",
            "  dot: function (a) { dot(a.id, a.code); },",
            "  more: function () { page++; loadList(false); }",
            "};",
            "var handlers = {",
            "  eidtComment: function (id, add) {",
            "    var p = find(id);",
            "    if (add === undefined || !p) { loadList(true); return; }",
            "    p.comment_count = Math.max(0, (p.comment_count || 0) + (add === '1' ? 1 : -1));",
            "    render();",
            "  },",
            "  responseDot: function (id, code) { dot(+id, +code); },",
            "  responseInvolveOption: function (type) { filter = +type; loadList(true); },",
            "  setVip: function (v) { document.body.className = v === '1' ? 'on' : ''; },",
            "  refreshSalon: loadSalon,",
            "  refreshInvolve: function () { loadList(true); },",
            "  deleteInvolve: function (index, type) { if (index !== undefined && posts[+index]) dot(posts[+index].id, +type); },",
            "  reportSalon: function () { loadList(true); }",
            "};",
            "function jsMethod(name) {",
            "  if (handlers[name]) handlers[name].apply(null, Array.prototype.slice.call(arguments, 1));",
            "}",
            "document.addEventListener('click', function (e) {",
            "  var t = e.target, name, arg;",
            "  while (t && t.getAttribute && !t.getAttribute('data-act')) t = t.parentNode;",
            "  if (!t || !t.getAttribute) return;",
            "  name = t.getAttribute('data-act');",
            "  arg = JSON.parse(t.getAttribute('data-arg'));",
            "  if (name.charAt(0) === '!') local[name.substring(1)](arg); else call(name, arg);",
            "});",
            "loadSalon();",
            "loadList(true);",
            "</script></body></html>"
    };
}
