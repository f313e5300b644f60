/*
 * A replacement for the app's backend, written for this project: every endpoint (?ct=..&ac=..)
 * that the app's Api calls, each computing its answer from the data in Model and the request.
 * Status 0 is success, 3 success and last page (lists are never null), 2 a refusal with its
 * message, -1 a missing or unknown token; login answers 132..139 for an account not yet in service.
 */
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Model.Account;
import backend.Model.Activity;
import backend.Model.Article;
import backend.Model.Coupon;
import backend.Model.Goods;
import backend.Model.Lib;
import backend.Model.Order;
import backend.Model.Quiz;
import backend.Model.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;

class Endpoints {

    static final int PAGE_SIZE = 10;
    static final String[] MODULES = {"我的会员", "我的商品", "员工管理", "我的活动", "我的优惠"};
    private static final List<String> PUBLIC = Arrays.asList("member&login", "member&reg", "member&resetpwd",
            "member&msg", "page&about", "page&privacy", "check&update", "log&send", "article&get_list",
            "article&get_article", "help&index", "store&get_city_list", "store&search_store");
    private static final Random random = new Random();

    /** A refusal: answered with its status and message. */
    static class No extends RuntimeException {
        final int status;

        No(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static No no(String msg) {
        return new No(2, msg);
    }

    static Reply call(Req r) {
        try {
            if (!PUBLIC.contains(r.call)) {
                r.me = Model.byToken(r.token);
                if (r.me == null) {
                    return new Reply(-1, "登录已失效，请重新登录", null);
                }
            }
            switch (r.call) {
                case "member&msg": return sendSms(r);
                case "member&reg": return register(r);
                case "member&login": return login(r);
                case "member&resetpwd": return resetPassword(r);
                case "member&set_info": return setInfo(r);
                case "member&upload_info": return uploadInfo(r);
                case "member&comment": return feedback(r);
                case "personal&get_info": return personalInfo(r.me);
                case "personal&set_icon": r.me.avatar = upload(r, "image"); return ok("头像已更新", null);
                case "personal&my_income": return myIncome(r.me);
                case "personal&my_mission": return myMissions(r);
                case "store&get_city_list": return cities();
                case "store&search_store": return searchStore(r);
                case "store&my_store": return myStore(r);
                case "store&get_store_setting": return storeSetting(r);
                case "store&get_setting": return storeSettingAll(r);
                case "store&setting": return setStore(r);
                case "store&set_store_time": return setStoreTime(r);
                case "store&set_store_logo": store(r, "setting").logo = upload(r, "image"); return ok("门头已更新", null);
                case "store&get_active_discount": return activeDiscount(r);
                case "store_member&index": return members(r);
                case "goods&index": return goodsIndex(r);
                case "goods&search_goods": return searchCatalogue(r);
                case "goods&add": return addGoods(r);
                case "goods&get_goods_list": return goodsList(r);
                case "goods&edit_price": return editPrice(r);
                case "goods&closed_goods": return closeGoods(r);
                case "order&get_order_list": return orderList(r);
                case "order&get_order": return orderDetail(r);
                case "order&set_status": return setOrderStatus(r);
                case "dada&get_dm_info": return orderTrack(r);
                case "employee&get_employee_list": return employees(r);
                case "employee&change_employee_status": return changeEmployee(r);
                case "employee&change_manager": return changeManager(r);
                case "employee&get_authority": return authority(r);
                case "employee&set_authority": return setAuthority(r);
                case "actity&get_actity_list": return activities(r);
                case "actity&get_actity": return activity(r);
                case "actity&add_actity": return addActivity(r);
                case "actity&delete_actity": store(r, "activity").activities.remove(activityOf(r)); return ok("删除成功", null);
                case "coupon&get_coupon_list": return coupons(r);
                case "coupon&add_coupon": return addCoupon(r);
                case "coupon&edit_coupon": return editCoupon(r);
                case "coupon&delete_coupon": store(r, "coupon").coupons.remove(couponOf(r)); return ok("删除成功", null);
                case "income&get_income": return income(r);
                case "rank&info": return rank(r);
                case "extra&question_list": return quizList(r);
                case "extra&get_question_info": return quizInfo(r);
                case "extra&get_questions": return questions(r);
                case "extra&question_answer": return answer(r);
                case "help&index": return helpIndex();
                case "article&get_list": return articles(r);
                case "article&get_article": return article(r);
                case "page&about": return page(2);
                case "page&privacy": return page(3);
                case "check&update": return checkUpdate(r);
                case "log&send": Backend.log(r.s("type"), r.s("content")); return ok("", null);
                case "xinge&post_xgtoken": r.me.pushToken = r.s("token"); return ok("", null);
                case "consult&my_consult": return consults(r);
                default: return new Reply(2, "没有这个接口：" + r.call, null);
            }
        } catch (No e) {
            return new Reply(e.status, e.getMessage(), null);
        }
    }

    // ---- helpers

    static Reply ok(String msg, Object data) {
        return new Reply(0, msg, data);
    }

    /** A whole list in one answer: success and last page. */
    static Reply all(List<?> ls) {
        return new Reply(3, "", ls);
    }

    /** Page page_no (from 1) of PAGE_SIZE items; status 3 on the last page. */
    static <T> Reply page(Req r, List<T> ls, Function<List<T>, Object> wrap) {
        int from = Math.min(ls.size(), (Math.max(1, r.i("page_no", 1)) - 1) * PAGE_SIZE);
        int to = Math.min(ls.size(), from + PAGE_SIZE);
        return new Reply(to >= ls.size() ? 3 : 0, "", wrap.apply(new ArrayList<>(ls.subList(from, to))));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<Object> map(List<T> ls, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : ls) {
            out.add(f.apply(t));
        }
        return out;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static double number(Req r, String name, String what) {
        try {
            double d = Double.parseDouble(r.s(name));
            if (d >= 0) {
                return d;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw no("请输入正确的" + what);
    }

    static long time(Req r, String name, String what) {
        try {
            return Long.parseLong(r.s(name));
        } catch (NumberFormatException e) {
            throw no("请选择" + what);
        }
    }

    static String required(Req r, String name, String what) {
        if (r.s(name).isEmpty()) {
            throw no("请填写" + what);
        }
        return r.s(name);
    }

    /** The caller's store, when the caller is in service there and has this right (null: any). */
    static Store store(Req r, String right) {
        Account a = r.me;
        if (a.state != Account.ACTIVE || a.store == null) {
            throw no("账号尚未通过审核");
        }
        if (right != null && !a.hasRight(right)) {
            throw no("没有权限,请联系店长");
        }
        return a.store;
    }

    /** Stores the uploaded file of this field and gives its URL. */
    static String upload(Req r, String field) {
        byte[] b = r.files.get(field);
        if (b == null || b.length == 0) {
            throw no("请选择图片");
        }
        String name = r.fileNames.get(field).replaceAll("[^A-Za-z0-9._-]", "_");
        return Model.putFile("up/" + Model.nextId() + "_" + name, b);
    }

    static List<String> uploads(Req r) {
        List<String> urls = new ArrayList<>();
        for (String field : r.files.keySet()) {
            urls.add(upload(r, field));
        }
        return urls;
    }

    /** An activity's or coupon's state now: "0" not started, "1" running, "2" ended. */
    static String state(long start, long end) {
        long now = Model.now();
        return now < start ? "0" : now > end ? "2" : "1";
    }

    /** Today's start, in ms. */
    static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    // ---- accounts and registration

    static Reply sendSms(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw no("请输入正确的手机号");
        }
        boolean forRegister = !"1".equals(r.s("type"));
        if (forRegister == Model.accounts.containsKey(mobile)) {
            throw no(forRegister ? "该手机号已注册" : "该手机号未注册");
        }
        Backend.putSmsCode(mobile, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return ok("验证码已发送", null);
    }

    static boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(Backend.smsCode(mobile))) {
            return false;
        }
        Backend.takeSmsCode(mobile);
        return true;
    }

    static Map<String, Object> loginData(Account a) {
        return m("uid", a.uid, "phone_mob", a.mobile, "token", a.token, "avatar", a.avatar,
                "banner", a.store == null ? "" : a.store.logo, "store_name", a.store == null ? "" : a.store.name,
                "sid", a.store == null ? 0 : a.store.id);
    }

    static Reply register(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return new Reply(52, "请输入正确的手机号", null);
        }
        if (Model.accounts.containsKey(mobile)) {
            return new Reply(52, "该手机号已注册", null);
        }
        String password = required(r, "password", "密码");
        if (!takeCode(mobile, r.s("valicode"))) {
            return new Reply(51, "验证码错误", null);
        }
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.newToken();
        Model.accounts.put(mobile, a);
        return ok("注册成功", loginData(a));
    }

    static final String[] STATE_MSG = {"请完善资料", "请上传认证资料", "店长资料审核中，请耐心等待", "请等待店长认领",
            "店长认证未通过", "店长未通过您的申请", "您已不是该店店长，是否重新完善资料？", "您已离职，是否重新完善资料？"};

    static Reply login(Req r) {
        Account a = Model.accounts.get(r.s("mobile"));
        if (a == null || !a.password.equals(r.s("password"))) {
            throw no("手机号或密码错误");
        }
        a.newToken();
        int code = a.loginCode();
        return new Reply(code, code == 0 ? "登录成功" : STATE_MSG[code - 132], loginData(a));
    }

    static Reply resetPassword(Req r) {
        String mobile = r.s("mobile");
        Account a = Model.accounts.get(mobile);
        if (a == null) {
            throw no("该手机号未注册");
        }
        String password = required(r, "password", "新密码");
        if (!password.equals(r.s("re_password"))) {
            throw no("两次输入的密码不一致");
        }
        if (!takeCode(mobile, r.s("mobile_valicode"))) {
            throw no("验证码错误");
        }
        a.password = password;
        a.token = null;
        return ok("密码已重置", null);
    }

    static void defaultRights(Account a) {
        a.rights.clear();
        for (String right : Model.RIGHTS) {
            a.rights.put(right, "order".equals(right) || "goods".equals(right) ? "1" : "0");
        }
    }

    static Reply setInfo(Req r) {
        Account a = r.me;
        if (a.state == Account.ACTIVE) {
            throw no("您已是药店成员");
        }
        String name = required(r, "name", "姓名");
        Store s = Model.storeByMd5(r.s("location_md5"));
        if (s == null) {
            throw no("请选择药店");
        }
        String job = r.s("job");
        if (!"1".equals(job) && !"2".equals(job)) {
            throw no("请选择职位");
        }
        Account manager = Model.managerOf(s);
        if (manager == a) {
            manager = null;
        }
        if ("1".equals(job) && manager != null) {
            throw no("该药店已有店长");
        }
        a.name = name;
        a.gender = "1".equals(r.s("gender")) ? "1" : "0";
        a.store = s;
        a.proofs.clear();
        String status;
        if (manager != null) {
            a.job = "2";
            a.state = Account.PENDING;
            defaultRights(a);
            status = "2";
        } else {
            a.job = "1";
            a.state = Account.TO_UPLOAD;
            status = "1".equals(job) ? "1" : "3";
        }
        return ok("", m("status", status));
    }

    static Reply uploadInfo(Req r) {
        Account a = r.me;
        if (!a.isManager() || a.state != Account.TO_UPLOAD && a.state != Account.REJECTED) {
            throw no("当前无需上传认证资料");
        }
        List<String> urls = uploads(r);
        if (urls.isEmpty()) {
            throw no("请上传证件照片");
        }
        a.proofs.clear();
        a.proofs.addAll(urls);
        a.state = Account.PENDING;
        return ok("提交成功，请等待审核", null);
    }

    static Reply feedback(Req r) {
        String content = required(r, "content", "反馈内容");
        if (content.length() > 500) {
            throw no("反馈内容不能超过500字");
        }
        Model.feedback.add(new String[]{r.s("mobile"), r.s("type"), content});
        return ok("感谢您的反馈", null);
    }

    static Reply personalInfo(Account a) {
        return ok("", m("job", a.job, "portrait", a.avatar, "real_name", a.name,
                "store_name", a.store == null ? "" : a.store.name));
    }

    static Reply myIncome(Account a) {
        double total = 0;
        for (Quiz q : Model.quizzes) {
            for (double[] an : q.answers) {
                if (an[0] == a.uid && an[2] > 0) {
                    total += an[2];
                }
            }
        }
        return ok("", m("total_income", money(total)));
    }

    /** Missions are the quiz questions: 1 open and not answered, 2 answered right, 3 answered wrong. */
    static Reply myMissions(Req r) {
        String status = r.s("status");
        List<Object> ls = new ArrayList<>();
        int done = 0, passed = 0;
        for (Quiz q : Model.quizzes) {
            for (double[] an : q.answers) {
                if (an[0] == r.me.uid) {
                    done++;
                    passed += an[2] >= 0 ? 1 : 0;
                    if (status.equals(an[2] >= 0 ? "2" : "3")) {
                        ls.add(m("brand", q.brand, "goods_name", q.goodsName, "add_time", day((long) an[1]),
                                "bonus", money(Math.max(0, an[2]))));
                    }
                }
            }
            if ("1".equals(status) && !q.ended() && q.answerNow(r.me) == null) {
                ls.add(m("brand", q.brand, "goods_name", q.goodsName, "add_time", day(q.addTime), "bonus", money(q.price)));
            }
        }
        int total = done, rate = done == 0 ? 0 : passed * 100 / done;
        return page(r, ls, l -> m("total", "" + total, "finish_rate", "" + rate, "mission", l));
    }

    // ---- stores

    static Reply cities() {
        return all(map(Model.cities, c -> m("city_id", c.id, "city_name", c.name, "region_id", c.regionId)));
    }

    static Reply searchStore(Req r) {
        List<Store> ls = new ArrayList<>();
        for (Store s : Model.stores) {
            if ((r.s("region_id").isEmpty() || s.city.regionId.equals(r.s("region_id"))) && s.name.contains(r.s("store_name"))) {
                ls.add(s);
            }
        }
        return page(r, ls, l -> map(l, s -> m("store_id", "" + s.id, "store_name", s.name, "address", s.address,
                "location_md5", s.md5, "region_id", s.city.regionId)));
    }

    static int rankOf(Store s) {
        int rank = 1;
        for (Store o : Model.stores) {
            rank += o.points > s.points ? 1 : 0;
        }
        return rank;
    }

    static int count(Store s, int... statuses) {
        int n = 0;
        for (Order o : s.orders) {
            for (int st : statuses) {
                n += o.status == st ? 1 : 0;
            }
        }
        return n;
    }

    static Reply myStore(Req r) {
        Store s = store(r, null);
        List<Object> modules = new ArrayList<>();
        for (int i = 0; i < MODULES.length; i++) {
            modules.add(m("name", MODULES[i], "icon", Model.url("icons/module" + (i + 1) + ".png"), "type", i + 1));
        }
        Map<String, Object> auth = new LinkedHashMap<>();
        for (String right : Model.RIGHTS) {
            auth.put(right, r.me.hasRight(right) ? 1 : 0);
        }
        return ok("", m("info", m("store_logo", s.logo, "store_name", s.name, "rank", "第" + rankOf(s) + "名",
                        "qrcode", s.qrcode, "praise_rate", s.praiseRate, "open_time", s.openTime, "close_time", s.closeTime),
                "module", modules,
                "order", m("wait_to_deal", "" + count(s, 1), "wait_to_delivery", "" + count(s, 3), "delivering", "" + count(s, 4, 701)),
                "auth", auth));
    }

    static Reply storeSetting(Req r) {
        Store s = store(r, "setting");
        return ok("", m("store_logo", s.logo, "state", s.open ? "1" : "0", "open_time", s.openTime, "close_time", s.closeTime));
    }

    static Reply storeSettingAll(Req r) {
        Store s = store(r, "setting");
        // this call's client formats the hours as timestamps in ms: today's times
        long today = midnight();
        return ok("", m("state", s.open ? 1 : 0, "open_time", today + s.openTime * 1000L, "close_time", today + s.closeTime * 1000L, "pack_payed", s.packPayed,
                "mix_payed", s.mixPayed, "activities_discount", s.discountOn, "first_discount", s.firstDiscount,
                "use_coupon", s.useCoupon));
    }

    static Reply setStore(Req r) {
        Store s = store(r, "setting");
        if (r.p.containsKey("pack_payed")) {
            s.packPayed = money(number(r, "pack_payed", "打包费"));
        }
        if (r.p.containsKey("state")) {
            s.open = "1".equals(r.s("state"));
        }
        if (r.p.containsKey("activities_discount")) {
            s.discountOn = "1".equals(r.s("activities_discount"));
        }
        return ok("设置成功", null);
    }

    static Reply setStoreTime(Req r) {
        Store s = store(r, "setting");
        int open = r.i("open_time", -1), close = r.i("close_time", -1);
        if (open < 0 || close < 0 || open >= 86400 || close > 86400) {
            throw no("请选择正确的营业时间");
        }
        s.openTime = open;
        s.closeTime = close;
        return ok("营业时间已更新", null);
    }

    static Reply activeDiscount(Req r) {
        Store s = store(r, "activity");
        return ok("", m("start_time", "" + s.discountStart, "end_time", "" + s.discountEnd,
                "list", map(s.discounts, d -> m("id", "" + (long) d[0], "full_price", money(d[1]), "reduce_price", money(d[2])))));
    }

    static Reply members(Req r) {
        Store s = store(r, "store_member");
        long today = midnight() / 1000;
        int n = 0, scan = 0;
        for (long[] mb : s.members) {
            if (mb[0] >= today) {
                n++;
                scan += (int) mb[1];
            }
        }
        return ok("", m("total", "" + s.members.size(), "today", "" + n, "scan", "" + scan, "platform", "" + (n - scan)));
    }

    static Reply rank(Req r) {
        Store s = store(r, null);
        return ok("", m("store_name", s.name, "points", "" + s.points, "rank", "" + rankOf(s),
                "statement", Arrays.asList(Model.rankRules)));
    }

    /** Income of the month (year, month; empty: this month) from the store's done orders, by day. */
    static Reply income(Req r) {
        Store s = store(r, null);
        Calendar c = Calendar.getInstance();
        int year = r.i("year", c.get(Calendar.YEAR)), month = r.i("month", c.get(Calendar.MONTH) + 1);
        TreeMap<String, Double> days = new TreeMap<>(Collections.reverseOrder());
        double total = 0;
        for (Order o : s.orders) {
            c.setTimeInMillis(o.doneTime * 1000);
            if (o.status == 5 && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                double amount = o.amount();
                days.merge(day(o.doneTime), amount, Double::sum);
                total += amount;
            }
        }
        List<Object> ls = new ArrayList<>();
        for (Map.Entry<String, Double> e : days.entrySet()) {
            ls.add(m("time", e.getKey(), "total", money(e.getValue()), "store_id", s.id));
        }
        return ok("", m("total", (int) Math.round(total), "month", month, "year", year, "list", ls));
    }

    // ---- goods

    static Map<String, Object> storeGoods(Goods g) {
        return m("goods_id", "" + g.id, "brand", g.lib.brand, "goods_name", g.lib.name, "spec", g.lib.spec,
                "price", g.price, "closed", g.closed ? "1" : "0", "default_image", g.lib.pic);
    }

    static Goods goodsOf(Store s, Req r) {
        for (Goods g : s.goods) {
            if (r.s("goods_id").equals("" + g.id)) {
                return g;
            }
        }
        throw no("商品不存在");
    }

    static Reply goodsIndex(Req r) {
        Store s = store(r, "goods");
        Map<String, Integer> cats = new LinkedHashMap<>();
        for (Goods g : s.goods) {
            Integer n = cats.get(g.lib.cateName);
            cats.put(g.lib.cateName, n == null ? 1 : n + 1);
        }
        List<Object> ls = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cats.entrySet()) {
            ls.add(m("name", e.getKey(), "count", "" + e.getValue()));
        }
        return ok("", m("total", "" + s.goods.size(), "category", ls));
    }

    /** The catalogue: by barcode (code) all that match, else page_no of the goods whose name or brand holds goods_name. */
    static Reply searchCatalogue(Req r) {
        store(r, "goods");
        String code = r.s("code"), name = r.s("goods_name");
        List<Lib> ls = new ArrayList<>();
        for (Lib l : Model.catalogue) {
            if (code.isEmpty() ? l.name.contains(name) || l.brand.contains(name) : code.equals(l.barcode)) {
                ls.add(l);
            }
        }
        Function<List<Lib>, Object> rows = l -> map(l, g -> m("brand_name", g.brand, "goods_name", g.name,
                "goods_pic", g.pic, "short_desc", g.desc, "spec", g.spec, "goods_lib_id", "" + g.id));
        if (!code.isEmpty()) {
            if (ls.isEmpty()) {
                throw no("搜索不到条码为" + code + "的商品");
            }
            return ok("", rows.apply(ls));
        }
        return page(r, ls, rows);
    }

    static Reply addGoods(Req r) {
        Store s = store(r, "goods");
        Lib lib = null;
        for (Lib l : Model.catalogue) {
            lib = r.s("goods_lib_id").equals("" + l.id) ? l : lib;
        }
        if (lib == null) {
            throw no("商品不存在");
        }
        for (Goods g : s.goods) {
            if (g.lib == lib) {
                throw no("该商品已在店中");
            }
        }
        Goods g = new Goods();
        g.lib = lib;
        g.price = money(number(r, "price", "价格"));
        s.goods.add(0, g);
        return ok("添加成功", null);
    }

    static Reply goodsList(Req r) {
        Store s = store(r, "goods");
        Map<String, Object> cats = new LinkedHashMap<>();
        List<Goods> ls = new ArrayList<>();
        for (Goods g : s.goods) {
            cats.put(g.lib.cateId, m("cate_id", g.lib.cateId, "cate_name", g.lib.cateName));
            if ((r.s("cate_id").isEmpty() || r.s("cate_id").equals(g.lib.cateId)) && g.lib.name.contains(r.s("goods_name"))
                    && (r.s("closed").isEmpty() || r.s("closed").equals(g.closed ? "1" : "0"))) {
                ls.add(g);
            }
        }
        return page(r, ls, l -> m("category", new ArrayList<>(cats.values()), "goods", map(l, Endpoints::storeGoods)));
    }

    static Reply editPrice(Req r) {
        Goods g = goodsOf(store(r, "goods"), r);
        g.price = money(number(r, "price", "价格"));
        return ok("修改成功", storeGoods(g));
    }

    static Reply closeGoods(Req r) {
        Goods g = goodsOf(store(r, "goods"), r);
        g.closed = "1".equals(r.s("closed"));
        return ok(g.closed ? "下架成功" : "上架成功", storeGoods(g));
    }

    // ---- orders

    static String statusTitle(int status) {
        String[] titles = {"交易已取消", "等待药店接单", "等待付款", "等待药店发货", "卖家已发货", "交易成功"};
        return status == 701 ? "等待用户到店取货" : titles[status];
    }

    static Order orderOf(Store s, Req r) {
        for (Order o : s.orders) {
            if (o.sn.equals(r.s("order_sn"))) {
                return o;
            }
        }
        throw no("订单不存在");
    }

    /** type 1 new, 2 to ship, 3 shipped (or waiting for pickup), 4 finished (done or cancelled); newest first. */
    static Reply orderList(Req r) {
        Store s = store(r, "order");
        List<Integer> statuses = Arrays.asList(new Integer[][]{{1}, {3}, {4, 701}, {5, 0}}[Math.max(0, Math.min(3, r.i("type", 1) - 1))]);
        long since = r.i("time", 0);
        List<Order> ls = new ArrayList<>();
        for (Order o : s.orders) {
            if (statuses.contains(o.status) && o.addTime > since) {
                ls.add(o);
            }
        }
        ls.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        return page(r, ls, l -> map(l, o -> m("order_sn", o.sn, "status", o.status, "status_title", statusTitle(o.status),
                "buyer_name", o.buyerName, "buyer_id", o.buyerId, "phone_mob", o.phone, "address", o.address,
                "add_time", o.addTime, "expected_time", o.expected)));
    }

    static Reply orderDetail(Req r) {
        Order o = orderOf(store(r, "order"), r);
        return ok("", m("status", o.status, "status_title", statusTitle(o.status), "order_sn", o.sn, "payment_name", o.payment,
                "add_time", "" + o.addTime, "consignee", o.buyerName, "phone_mob", o.phone, "address", o.address,
                "postscript", o.postscript, "goods_amount", money(o.goodsAmount()), "pack_payed", money(o.pack),
                "discount", money(o.discount), "order_amount", money(o.amount()),
                "dm_name", o.courier == null ? "" : o.courier.name, "dm_mobile", o.courier == null ? "" : o.courier.mobile,
                "express_id", o.express, "cancle_message", o.cancelMessage, "image_url", Model.url(""),
                "goods", map(o.items, i -> m("goods_id", "" + i.lib.id, "goods_name", i.lib.name, "specification", i.lib.spec,
                        "goods_image", i.lib.pic.substring(Model.url("").length()), "price", money(i.price),
                        "quantity", "" + i.quantity, "total", money(i.price * i.quantity), "spec_id", "" + i.lib.id))));
    }

    /** Moves an order: 1 to 3 (accept) or 0 (cancel), 3 to 4 (ship; a pickup order to 701), 701 to 5 (picked up). */
    static Reply setOrderStatus(Req r) {
        Store s = store(r, "order");
        Order o = orderOf(s, r);
        int to = r.i("status", -1);
        boolean fits = o.status == 1 && (to == 3 || to == 0) || o.status == 3 && to == 4 || o.status == 701 && to == 5;
        if (!fits) {
            throw no("订单当前状态为“" + statusTitle(o.status) + "”，不能进行此操作");
        }
        String msg;
        if (to == 0) {
            o.cancelMessage = "药店已取消订单";
            msg = "订单已经取消";
        } else if (to == 3) {
            msg = "已确认订单";
        } else if (to == 4) {
            o.shipTime = Model.now();
            if (o.pickup) {
                to = 701;
            } else if (o.express != 0) {
                o.courier = Model.couriers.get((int) (o.shipTime % Model.couriers.size()));
            }
            msg = o.pickup ? "已通知用户到店取货" : "已发货";
        } else {
            o.doneTime = Model.now();
            s.points += 10;
            msg = "交易完成";
        }
        o.status = to;
        return ok(msg, null);
    }

    /** The courier moves from the store to the customer in 30 minutes after shipping. */
    static Reply orderTrack(Req r) {
        Store s = store(r, "order");
        Order o = orderOf(s, r);
        Object dm = new ArrayList<>();
        if (o.courier != null) {
            double f = Math.min(1, (Model.now() - o.shipTime) / 1800.0);
            dm = m("update_time", Model.now(), "dm_mobile", o.courier.mobile, "dm_name", o.courier.name,
                    "dm_lat", s.lat + (o.userLat - s.lat) * f, "dm_lng", s.lng + (o.userLng - s.lng) * f);
        }
        return ok("", m("store_location", m("location_x", s.lat, "location_y", s.lng), "dm_info", dm,
                "user_location", m("location_x", o.userLat, "location_y", o.userLng)));
    }

    // ---- staff

    static Account employeeOf(Store s, Req r) {
        for (Account a : Model.staffOf(s)) {
            if (r.s("employee_id").equals("" + a.uid)) {
                return a;
            }
        }
        throw no("店员不存在");
    }

    static Reply employees(Req r) {
        Store s = store(r, null);
        List<Object> ls = new ArrayList<>();
        for (Account a : Model.staffOf(s)) {
            if (r.s("status").equals("" + a.state)) {
                ls.add(m("employee_id", "" + a.uid, "job", a.job, "name", a.name, "points", "" + a.points,
                        "gender", a.gender, "phone_mob", a.mobile, "avatar", a.avatar));
            }
        }
        return all(ls);
    }

    /** Claim (1 to 2), reject (1 to 3) or mark as left (2 to 4) a clerk. */
    static Reply changeEmployee(Req r) {
        Account a = employeeOf(store(r, "employee"), r);
        int to = r.i("status", -1);
        if (a.isManager() || !(a.state == Account.PENDING && (to == Account.ACTIVE || to == Account.REJECTED)
                || a.state == Account.ACTIVE && to == Account.LEFT)) {
            throw no("操作无效");
        }
        a.state = to;
        if (to == Account.ACTIVE) {
            defaultRights(a);
        }
        return ok("操作成功", null);
    }

    static Account managerCall(Req r) {
        store(r, null);
        if (!r.me.isManager()) {
            throw no("只有店长可以操作");
        }
        return r.me;
    }

    static Reply changeManager(Req r) {
        Account me = managerCall(r);
        Account a = employeeOf(me.store, r);
        if (a == me || a.state != Account.ACTIVE) {
            throw no("请选择在职的店员");
        }
        a.job = "1";
        me.job = "2";
        defaultRights(me);
        return ok("更换成功", null);
    }

    static Reply authority(Req r) {
        Account a = employeeOf(store(r, "employee"), r);
        Map<String, Object> rights = new LinkedHashMap<>();
        for (String right : Model.RIGHTS) {
            rights.put(right, a.hasRight(right) ? "1" : "0");
        }
        return ok("", m("employee", m("employee_id", "" + a.uid, "name", a.name, "avatar", a.avatar, "points", "" + a.points,
                "job", a.job), "authority", rights));
    }

    static Reply setAuthority(Req r) {
        Account a = employeeOf(managerCall(r).store, r);
        if (a.isManager() || !Arrays.asList(Model.RIGHTS).contains(r.s("authority"))) {
            throw no("无法修改该权限");
        }
        a.rights.put(r.s("authority"), "1".equals(r.s("status")) ? "1" : "0");
        return ok("修改成功", null);
    }

    // ---- activities and coupons

    static Activity activityOf(Req r) {
        for (Activity a : store(r, "activity").activities) {
            if (r.s("actity_id").equals("" + a.id)) {
                return a;
            }
        }
        throw no("活动不存在");
    }

    static Reply activities(Req r) {
        Store s = store(r, "activity");
        return page(r, s.activities, l -> map(l, a -> m("avatar", a.images.isEmpty() ? "" : a.images.get(0),
                "title", a.title, "id", "" + a.id, "actity_type", "1")));
    }

    static Reply activity(Req r) {
        Activity a = activityOf(r);
        return ok("", m("id", "" + a.id, "title", a.title, "content", a.content, "add_time", "" + a.addTime,
                "publish_time", "" + a.start, "banner_image", a.images.isEmpty() ? "" : a.images.get(0),
                "status", state(a.start, a.end)));
    }

    static Reply addActivity(Req r) {
        Store s = store(r, "activity");
        Activity a = new Activity();
        a.title = required(r, "title", "标题");
        a.content = required(r, "content", "内容");
        a.start = time(r, "start_time", "开始时间");
        a.end = time(r, "end_time", "结束时间");
        if (a.end < a.start) {
            throw no("结束时间不能早于开始时间");
        }
        a.images.addAll(uploads(r));
        s.activities.add(0, a);
        return ok("公告发布成功", null);
    }

    static Coupon couponOf(Req r) {
        for (Coupon c : store(r, "coupon").coupons) {
            if (r.s("coupon_id").equals("" + c.id)) {
                return c;
            }
        }
        throw no("优惠券不存在");
    }

    static Reply coupons(Req r) {
        Store s = store(r, "coupon");
        long now = Model.now();
        // A status asks for the coupons in that state only.
        List<Coupon> ls = new ArrayList<>();
        for (Coupon c : s.coupons) {
            if (r.s("status").isEmpty() || r.s("status").equals(state(c.start, c.end))) {
                ls.add(c);
            }
        }
        return page(r, ls, l -> map(l, c -> m("store_id", "" + s.id, "coupon_value", c.value, "min_amount", c.min,
                "start_time", day(c.start), "end_time", day(c.end), "pick_num", "" + c.picked, "coupon_tag", "",
                "gife_img_url", "", "sort", "0", "title", c.name, "coupon_remark", c.remark, "coupon_type", c.type,
                "coupon_id", "" + c.id, "over", now > c.end, "chronic", 0, "coupon_num", "" + c.num, "use_num", "" + c.used)));
    }

    /** The store's consultations in the state that the list sends (in its store_id). */
    static Reply consults(Req r) {
        List<Model.Consult> ls = new ArrayList<>();
        for (Model.Consult c : store(r, null).consults) {
            if (r.s("store_id").equals("" + c.status)) {
                ls.add(c);
            }
        }
        return page(r, ls, l -> map(l, c -> m("cons_id", c.id, "status", c.status, "amount", c.amount, "add_time", day(c.addTime),
                "context", c.context, "order_sn", c.orderSn, "p_userid", c.customer, "d_username", c.doctor, "job_title", c.jobTitle)));
    }

    static Reply addCoupon(Req r) {
        Store s = store(r, "coupon");
        Coupon c = new Coupon();
        c.name = required(r, "coupon_name", "优惠券名称");
        c.value = money(number(r, "coupon_value", "面额"));
        c.min = r.s("min_amount").isEmpty() ? "0.00" : money(number(r, "min_amount", "最低消费"));
        c.num = (int) number(r, "coupon_num", "发放数量");
        c.limit = r.s("coupon_num_limit");
        c.start = time(r, "start_time", "开始时间");
        c.end = time(r, "end_time", "结束时间");
        c.remark = r.s("coupon_remark");
        if (c.end < c.start) {
            throw no("结束时间不能早于开始时间");
        }
        s.coupons.add(0, c);
        return ok("优惠劵发布成功", null);
    }

    static Reply editCoupon(Req r) {
        Coupon c = couponOf(r);
        long end = time(r, "end_time", "结束时间");
        if (end < c.start) {
            throw no("结束时间不能早于开始时间");
        }
        c.end = end;
        c.remark = r.s("coupon_remark");
        return ok("优惠劵修改成功", null);
    }

    // ---- quiz questions

    static Quiz quizOf(Req r) {
        for (Quiz q : Model.quizzes) {
            if (r.s("q_id").equals("" + q.id)) {
                return q;
            }
        }
        throw no("题目不存在");
    }

    static Reply quizList(Req r) {
        return page(r, Model.quizzes, l -> map(l, q -> m("q_id", "" + q.id, "brand", q.brand, "goods_name", q.goodsName,
                "goods_img", q.img, "times_type", q.timesType, "people_nums", "" + q.answers.size(), "rest_bonus", money(q.restBonus),
                "is_done", q.answerNow(r.me) == null ? 0 : 1, "status", q.ended() ? 1 : 0, "slogan", q.slogan,
                "factory_logo", q.factoryLogo)));
    }

    static Reply quizInfo(Req r) {
        Quiz q = quizOf(r);
        return ok("", m("is_done", q.answerNow(r.me) != null, "status", q.ended() ? "1" : "0", "q_id", "" + q.id,
                "add_time", "" + q.addTime, "bonus_type", q.bonusType, "price", money(q.price), "end_time", "" + q.endTime,
                "factory_logo", q.factoryLogo, "slogan", q.slogan, "brand", q.brand, "goods_name", q.goodsName,
                "times_type", q.timesType, "rest_bonus", money(q.restBonus), "people_nums", "" + q.answers.size(),
                "right_answer_nums", "" + q.right(), "content", q.content, "features", q.features, "goods_img", q.img,
                "property", map(q.property, p -> m("icon", p[0], "name", p[1]))));
    }

    static Quiz openQuiz(Req r) {
        Quiz q = quizOf(r);
        if (q.ended()) {
            throw no("活动已结束");
        }
        if (q.answerNow(r.me) != null) {
            throw no("您已参与过本期答题");
        }
        return q;
    }

    static Reply questions(Req r) {
        Quiz q = openQuiz(r);
        return all(map(q.questions, d -> m("q_id", "" + q.id, "qd_id", "" + d.id, "title", d.title, "type", d.type,
                "add_time", "" + q.addTime, "options", d.options)));
    }

    /** Right when every question (qd_ids[i]) is answered with its option (answers[i]); a right answer earns the bonus. */
    static Reply answer(Req r) {
        Quiz q = openQuiz(r);
        boolean right = r.p.containsKey("qd_ids[0]");
        for (int i = 0; r.p.containsKey("qd_ids[" + i + "]"); i++) {
            Model.Question found = null;
            for (Model.Question d : q.questions) {
                found = r.s("qd_ids[" + i + "]").equals("" + d.id) ? d : found;
            }
            right &= found != null && r.i("answers[" + i + "]", -1) == found.answer;
        }
        double bonus = -1;
        if (right) {
            bonus = Math.min(q.restBonus, q.bonusType == 1 ? q.price : Math.round((0.01 + random.nextDouble() * q.price) * 100) / 100.0);
            q.restBonus -= bonus;
            r.me.points += 1;
        }
        q.answers.add(new double[]{r.me.uid, Model.now(), bonus});
        return ok("", m("result", right, "message", right ? "回答正确，获得奖励" + money(bonus) + "元" : "回答错误，下次再来"));
    }

    // ---- help, pages, update

    static Article articleOfType(int type) {
        Article found = null;
        for (Article a : Model.articles) {
            found = a.type == type ? a : found;
        }
        return found;
    }

    static Reply helpIndex() {
        Article about = articleOfType(2), notice = articleOfType(1);
        return ok("", m("aboutus_id", about == null ? "" : "" + about.id, "banner", Model.banner, "notice_id",
                notice == null ? "" : "" + notice.id, "telphone", Model.servicePhone, "vesion", Model.release.version));
    }

    static Reply articles(Req r) {
        List<Article> ls = new ArrayList<>();
        for (Article a : Model.articles) {
            if (r.s("type").equals("" + a.type)) {
                ls.add(a);
            }
        }
        return all(map(ls, a -> m("id", "" + a.id, "title", a.title)));
    }

    static Reply article(Req r) {
        for (Article a : Model.articles) {
            if (r.s("id").equals("" + a.id)) {
                return ok("", m("article_id", "" + a.id, "cate_id", "" + a.type, "store_id", "0", "title", a.title,
                        "content", a.content, "link", Backend.HOST + "/", "add_time", "" + a.addTime, "code", "",
                        "sort_order", "0", "if_show", "1"));
            }
        }
        throw no("文章不存在");
    }

    /** The about (2) or privacy (3) article as an HTML page. */
    static Reply page(int type) {
        Article a = articleOfType(type);
        Reply out = new Reply(0, "", null);
        out.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h3>"
                + a.title + "</h3>" + a.content + "<p>" + Model.appName + " " + Model.release.version + " 客服电话："
                + Model.servicePhone + "</p></body></html>";
        return out;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d;
            try {
                d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            } catch (NumberFormatException e) {
                d = 1;
            }
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static Reply checkUpdate(Req r) {
        Model.Release rel = Model.release;
        boolean update = compareVersions(rel.version, r.s("version")) > 0;
        return ok(update ? "发现新版本" : "已是最新版本", m("status", update ? "1" : "0", "channelid", r.s("channelid"),
                "channel_name", "安卓", "version", rel.version, "tips", rel.tips, "filesize", (rel.apk.length + 1023) / 1024 + "KB",
                "update", update, "better", update && rel.forced, "downurl", Model.url("apk/" + rel.version + ".apk")));
    }
}
