/*
 * A replacement for the app's backend, written for this project: the data it keeps in memory
 * (accounts, cities and stores with their goods, orders, members, activities, coupons and consultations, the
 * goods catalogue, quiz questions, help articles, feedback, the app release and stored files).
 */
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Model {

    static final String[] RIGHTS = {"setting", "store_member", "employee", "order", "goods", "activity", "coupon"};

    private static long lastId = 1000;

    static long nextId() {
        return ++lastId;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final List<City> cities = new ArrayList<>();
    static final List<Store> stores = new ArrayList<>();
    static final List<Lib> catalogue = new ArrayList<>();
    static final List<Courier> couriers = new ArrayList<>();
    static final List<Quiz> quizzes = new ArrayList<>();
    static final List<Article> articles = new ArrayList<>();
    static final List<String[]> feedback = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static String servicePhone, appName, banner;
    static String[] rankRules;
    static Release release;

    /** Stores the bytes under files/name and gives the URL that serves them. */
    static String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return url(name);
    }

    /** The URL that serves files/name. */
    static String url(String name) {
        return Backend.HOST + "/files/" + name;
    }

    static Account byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    static Store storeByMd5(String md5) {
        for (Store s : stores) {
            if (s.md5.equals(md5)) {
                return s;
            }
        }
        return null;
    }

    static List<Account> staffOf(Store s) {
        List<Account> ls = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.store == s) {
                ls.add(a);
            }
        }
        return ls;
    }

    /** The store's manager: verified, or awaiting verification, or null. */
    static Account managerOf(Store s) {
        for (Account a : staffOf(s)) {
            if (a.isManager() && (a.state == Account.ACTIVE || a.state == Account.PENDING || a.state == Account.TO_UPLOAD)) {
                return a;
            }
        }
        return null;
    }

    static class Account {
        /** States; PENDING..LEFT are also the employee status numbers "1".."4" of the staff lists. */
        static final int NEW = 0, PENDING = 1, ACTIVE = 2, REJECTED = 3, LEFT = 4, TO_UPLOAD = 5;
        final long uid = nextId();
        String mobile, password, token, pushToken;
        String name = "", gender = "0", job = "", avatar = "";
        int state = NEW, points;
        Store store;
        final List<String> proofs = new ArrayList<>();
        final Map<String, String> rights = new HashMap<>();
        final long addTime = now();

        boolean isManager() {
            return "1".equals(job);
        }

        boolean hasRight(String right) {
            return isManager() || "1".equals(rights.get(right));
        }

        /** The status a login answers: 0, or the registration states 132..139. */
        int loginCode() {
            switch (state) {
                case NEW: return 132;
                case TO_UPLOAD: return 133;
                case PENDING: return isManager() ? 134 : 135;
                case REJECTED: return isManager() ? 136 : 137;
                case LEFT: return isManager() ? 138 : 139;
                default: return 0;
            }
        }

        String newToken() {
            token = UUID.randomUUID().toString().replace("-", "");
            return token;
        }
    }

    static class City {
        String id, name, regionId;
    }

    static class Store {
        final long id = nextId();
        String name, address, md5, logo = "", qrcode = "";
        City city;
        boolean open = true, discountOn;
        int openTime, closeTime, praiseRate, points;
        double lat, lng;
        String packPayed = "0", mixPayed = "0", firstDiscount = "0", useCoupon = "0";
        long discountStart, discountEnd;
        final List<double[]> discounts = new ArrayList<>();
        final List<Goods> goods = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        /** Each member: join time, 1 when joined by scanning the store's QR code (else 0: on the platform). */
        final List<long[]> members = new ArrayList<>();
        final List<Activity> activities = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Consult> consults = new ArrayList<>();
    }

    /** A goods of the catalogue (goods library), searched by name or barcode. */
    static class Lib {
        final long id = nextId();
        String brand, name, pic, desc, spec, barcode, cateId, cateName;
    }

    /** A catalogue goods that a store sells, at its price, on or off the shelf. */
    static class Goods {
        final long id = nextId();
        Lib lib;
        String price;
        boolean closed;
    }

    static class Courier {
        String name, mobile;
    }

    static class Order {
        /** 1 new, 3 accepted, 4 shipped, 701 waiting for pickup at the store, 5 done, 0 cancelled. */
        int status = 1;
        String sn, buyerId, buyerName, phone, address, payment, postscript = "", cancelMessage = "";
        long addTime, expected, shipTime, doneTime;
        boolean pickup;
        int express;
        double pack, discount, userLat, userLng;
        Courier courier;
        final List<Item> items = new ArrayList<>();

        double goodsAmount() {
            double t = 0;
            for (Item i : items) {
                t += i.price * i.quantity;
            }
            return t;
        }

        double amount() {
            return goodsAmount() + pack - discount;
        }
    }

    static class Item {
        Lib lib;
        double price;
        int quantity;
    }

    static class Activity {
        final long id = nextId();
        final long addTime = now();
        String title, content;
        long start, end;
        final List<String> images = new ArrayList<>();
    }

    static class Coupon {
        final long id = nextId();
        int type = 1, num, used, picked;
        String name, value, min, limit, remark;
        long start, end;
    }

    /** A paid consultation of a customer at the store, answered by a doctor; status 0 not started, 1 going on, 2 ended. */
    static class Consult {
        final long id = nextId();
        int status, amount;
        long addTime;
        String customer, doctor, jobTitle, context, orderSn;
    }

    static class Quiz {
        final long id = nextId();
        String brand, goodsName, img, slogan, factoryLogo, content, features;
        int timesType, bonusType;
        double price, restBonus;
        long addTime, endTime;
        final List<String[]> property = new ArrayList<>();
        final List<Question> questions = new ArrayList<>();
        /** Each answer: uid, time, bonus (negative when the answer was wrong). */
        final List<double[]> answers = new ArrayList<>();

        /** How many answers were right. */
        int right() {
            int n = 0;
            for (double[] an : answers) {
                n += an[2] >= 0 ? 1 : 0;
            }
            return n;
        }

        boolean ended() {
            return now() > endTime || restBonus <= 0;
        }

        /** The account's answer in the current day, week or month (times_type), or null. */
        double[] answerNow(Account a) {
            int field = timesType == 1 ? Calendar.DAY_OF_YEAR : timesType == 2 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR), period = c.get(field);
            for (double[] an : answers) {
                c.setTimeInMillis((long) an[1] * 1000);
                if (an[0] == a.uid && c.get(Calendar.YEAR) == year && c.get(field) == period) {
                    return an;
                }
            }
            return null;
        }
    }

    static class Question {
        final long id = nextId();
        String title, type = "1";
        int answer;
        List<String> options;
    }

    static class Article {
        final long id = nextId();
        final long addTime = now();
        int type = 1;
        String title, content;
    }

    static class Release {
        String version, tips;
        boolean forced;
        byte[] apk;
    }
}
