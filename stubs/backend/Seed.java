/*
 * A replacement for the app's backend, written for this project: its seed data, the one place
 * where it holds anything that no request made. A store keeper who can log in at once
 * (13800000001 / 123456) with a store, its goods, orders in each state, staff, members and consultations;
 * a second store without a manager, for a new registration; the goods catalogue; a quiz; help
 * articles with the about and privacy texts; the app release it offers; plain images.
 */
package backend;

import backend.Model.Account;
import backend.Model.Article;
import backend.Model.City;
import backend.Model.Courier;
import backend.Model.Goods;
import backend.Model.Item;
import backend.Model.Lib;
import backend.Model.Order;
import backend.Model.Question;
import backend.Model.Quiz;
import backend.Model.Store;

import com.fendabex.comlib.aes.EncoderUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Seed {

    static final long HOUR = 3600, DAY = 24 * HOUR;

    static void load() throws IOException {
        Model.appName = "药店掌柜";
        Model.servicePhone = "400-800-1234";
        Model.banner = Model.putFile("help/banner.png", png(0x00897B, 600, 300));
        Model.rankRules = new String[]{"每完成一笔订单加10分", "按积分从高到低排名", "积分相同的药店名次相同"};
        int[] moduleColors = {0x2E7D32, 0x1565C0, 0x6A1B9A, 0xEF6C00, 0xC62828};
        for (int i = 1; i <= Endpoints.MODULES.length; i++) {
            Model.putFile("icons/module" + i + ".png", png(moduleColors[i - 1], 96, 96));
        }

        City sz = city("1", "深圳", "440300"), gz = city("2", "广州", "440100");
        Store store = store("康民大药房", "深圳市南山区科技园路1号", sz, 22.5405, 113.9345, 0x1565C0, 120);
        store("仁和药店", "广州市天河区体育西路8号", gz, 23.1365, 113.3211, 0xAD1457, 80);

        lib("999", "感冒灵颗粒", "10g*9袋", "6901234500011", "1", "感冒用药", "解热镇痛，用于感冒引起的头痛、发热", 0xE53935);
        lib("白云山", "板蓝根颗粒", "10g*20袋", "6901234500028", "1", "感冒用药", "清热解毒，凉血利咽", 0x8E24AA);
        lib("芬必得", "布洛芬缓释胶囊", "0.3g*20粒", "6901234500035", "1", "感冒用药", "用于缓解轻至中度疼痛", 0xFB8C00);
        lib("阿莫仙", "阿莫西林胶囊", "0.25g*24粒", "6901234500042", "2", "抗菌消炎", "敏感菌所致的感染", 0x3949AB);
        lib("养生堂", "维生素C片", "100片", "6901234500059", "3", "维生素", "补充维生素C", 0xFDD835);
        lib("稳健", "医用外科口罩", "10只", "6901234500066", "4", "防护用品", "一次性使用", 0x00897B);
        for (int i = 0; i < 4; i++) {
            Goods g = new Goods();
            g.lib = Model.catalogue.get(i);
            g.price = Endpoints.money(12.5 + i * 6);
            g.closed = i == 3;
            store.goods.add(g);
        }

        Account keeper = account("13800000001", "123456", "王建国", "0", "1", store, Account.ACTIVE);
        keeper.points = 36;
        account("13800000002", "123456", "李小梅", "1", "2", store, Account.ACTIVE).points = 12;
        account("13800000003", "123456", "张伟", "0", "2", store, Account.PENDING);
        account("13800000004", "123456", "赵敏", "1", "2", store, Account.LEFT);

        courier("达达-刘师傅", "13900000001");
        courier("达达-陈师傅", "13900000002");
        long now = Model.now();
        order(store, 1, "孙丽", "13700000001", "深圳市南山区学府路8号", now - HOUR / 4, 0, false, 1, 2);
        order(store, 1, "周杰", "13700000002", "深圳市南山区海德三道10号", now - HOUR, now + 2 * HOUR, false, 1, 0, 4);
        order(store, 3, "吴芳", "13700000003", "深圳市南山区科苑路15号", now - 2 * HOUR, 0, false, 1, 1, 3);
        order(store, 3, "郑浩", "13700000004", "到店自取", now - 3 * HOUR, 0, true, 0, 0);
        Order shipped = order(store, 4, "冯雪", "13700000005", "深圳市南山区粤海街道20号", now - 4 * HOUR, 0, false, 1, 2);
        shipped.courier = Model.couriers.get(0);
        shipped.shipTime = now - 10 * 60;
        order(store, 701, "陈晨", "13700000006", "到店自取", now - 5 * HOUR, 0, true, 0, 3);
        order(store, 5, "褚明", "13700000007", "深圳市南山区蛇口路5号", now - DAY, 0, false, 1, 0, 1).doneTime = now - DAY + HOUR;
        order(store, 5, "卫兰", "13700000008", "深圳市南山区后海大道9号", now - 3 * DAY, 0, false, 1, 4).doneTime = now - 3 * DAY + HOUR;
        order(store, 5, "蒋涛", "13700000009", "深圳市南山区南海大道2号", now - 35 * DAY, 0, false, 1, 1, 2).doneTime = now - 35 * DAY + HOUR;
        order(store, 0, "沈静", "13700000010", "深圳市南山区沙河西路6号", now - 2 * DAY, 0, false, 1, 0).cancelMessage = "用户取消订单";
        for (int i = 0; i < 6; i++) {
            store.members.add(new long[]{now - i * DAY / 2, i % 3 == 0 ? 1 : 0});
        }
        for (int i = 0; i < 6; i++) {
            Model.Consult c = new Model.Consult();
            c.status = i == 0 ? 0 : i < 3 ? 1 : 2;
            c.amount = 10 + i * 5;
            c.addTime = now - i * DAY;
            c.customer = "" + (13700000001L + i);
            c.doctor = i % 2 == 0 ? "刘医生" : "陈药师";
            c.jobTitle = i % 2 == 0 ? "主治医师" : "执业药师";
            c.context = "咨询用药" + (i + 1);
            c.orderSn = "C" + c.id;
            store.consults.add(c);
        }
        store.discountStart = now - 7 * DAY;
        store.discountEnd = now + 23 * DAY;
        store.discounts.add(new double[]{Model.nextId(), 50, 5});
        store.discounts.add(new double[]{Model.nextId(), 100, 15});

        Quiz q = new Quiz();
        q.brand = "999";
        q.goodsName = "感冒灵颗粒";
        q.img = Model.catalogue.get(0).pic;
        q.factoryLogo = Model.putFile("quiz/logo" + q.id + ".png", png(0xC62828, 96, 96));
        q.slogan = "答对三题，赢取奖励";
        q.content = "<p>感冒灵颗粒用于感冒引起的头痛、发热、鼻塞、流涕、咽痛。</p>";
        q.features = "解热镇痛，起效快";
        q.timesType = 1;
        q.bonusType = 1;
        q.price = 2;
        q.restBonus = 200;
        q.addTime = now - DAY;
        q.endTime = now + 30 * DAY;
        q.property.add(new String[]{q.img, "颗粒剂"});
        q.property.add(new String[]{q.factoryLogo, "非处方药"});
        question(q, "感冒灵颗粒的主要作用是？", 1, "补钙", "解热镇痛", "助消化", "降血压");
        question(q, "感冒灵颗粒的剂型是？", 2, "片剂", "胶囊", "颗粒剂", "口服液");
        question(q, "服用感冒灵颗粒期间应避免？", 0, "饮酒", "喝水", "休息", "吃水果");
        Model.quizzes.add(q);

        article(1, "如何处理新订单", "<p>在“订单”页的“待处理”中点开订单，确认订单后备货发货；无法接单时请联系顾客后取消订单。</p>");
        article(1, "如何添加商品", "<p>在“我的商品”中点“添加商品”，按名称搜索或扫描条码，填写价格即可上架。</p>");
        article(2, "关于我们", "<p>药店掌柜是为药店店长和店员提供的门店管理工具：接单发货、商品、员工、活动和优惠券。</p>");
        article(3, "服务协议与隐私政策", "<p>我们仅为提供服务收集您的手机号、姓名和门店信息，不会向第三方出售。</p>");

        release("1.0");
    }

    static City city(String id, String name, String regionId) {
        City c = new City();
        c.id = id;
        c.name = name;
        c.regionId = regionId;
        Model.cities.add(c);
        return c;
    }

    static Store store(String name, String address, City city, double lat, double lng, int color, int points)
            throws IOException {
        Store s = new Store();
        s.name = name;
        s.address = address;
        s.city = city;
        s.md5 = EncoderUtil.encodeByMD5(city.regionId + address);
        s.lat = lat;
        s.lng = lng;
        s.openTime = 8 * 3600;
        s.closeTime = 22 * 3600;
        s.praiseRate = 96;
        s.points = points;
        s.logo = Model.putFile("store/logo" + s.id + ".png", png(color, 300, 200));
        s.qrcode = Model.putFile("store/qrcode" + s.id + ".png", qr(Backend.HOST + "/?store_id=" + s.id));
        Model.stores.add(s);
        return s;
    }

    static void lib(String brand, String name, String spec, String barcode, String cateId, String cateName, String desc,
                    int color) throws IOException {
        Lib l = new Lib();
        l.brand = brand;
        l.name = name;
        l.spec = spec;
        l.barcode = barcode;
        l.cateId = cateId;
        l.cateName = cateName;
        l.desc = desc;
        l.pic = Model.putFile("goods/" + l.id + ".png", png(color, 150, 150));
        Model.catalogue.add(l);
    }

    static Account account(String mobile, String password, String name, String gender, String job, Store s, int state) {
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.name = name;
        a.gender = gender;
        a.job = job;
        a.store = s;
        a.state = state;
        Endpoints.defaultRights(a);
        Model.accounts.put(mobile, a);
        return a;
    }

    static void courier(String name, String mobile) {
        Courier c = new Courier();
        c.name = name;
        c.mobile = mobile;
        Model.couriers.add(c);
    }

    /** An order of one of each given catalogue goods (by index), quantity 1 and 2 alternately. */
    static Order order(Store s, int status, String buyer, String phone, String address, long addTime, long expected,
                       boolean pickup, int express, int... goods) {
        Order o = new Order();
        o.sn = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(addTime * 1000)) + (s.orders.size() + 10);
        o.status = status;
        o.buyerId = "" + (5000 + s.orders.size());
        o.buyerName = buyer;
        o.phone = phone;
        o.address = address;
        o.addTime = addTime;
        o.expected = expected;
        o.pickup = pickup;
        o.express = express;
        o.payment = "在线支付";
        o.pack = pickup ? 0 : 1;
        o.userLat = s.lat + 0.01 * (s.orders.size() % 3 + 1);
        o.userLng = s.lng - 0.008 * (s.orders.size() % 2 + 1);
        for (int i = 0; i < goods.length; i++) {
            Item it = new Item();
            it.lib = Model.catalogue.get(goods[i]);
            it.price = 12.5 + goods[i] * 6;
            it.quantity = i % 2 + 1;
            o.items.add(it);
        }
        o.discount = o.goodsAmount() >= 50 ? 5 : 0;
        s.orders.add(o);
        return o;
    }

    static void question(Quiz q, String title, int answer, String... options) {
        Question d = new Question();
        d.title = title;
        d.answer = answer;
        d.options = Arrays.asList(options);
        q.questions.add(d);
    }

    static void article(int type, String title, String content) {
        Article a = new Article();
        a.type = type;
        a.title = title;
        a.content = content;
        Model.articles.add(a);
    }

    /** A plain image of one colour. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, rgb & 0xFFFFFF);
            }
        }
        return encode(img);
    }

    static byte[] qr(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            return encode(img);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The app release that check&update offers, with its apk file; the seed offers the version the app has. */
    static void release(String version) throws IOException {
        Model.Release rel = new Model.Release();
        rel.version = version;
        rel.tips = "1. 订单处理更顺畅\n2. 修复已知问题";
        rel.apk = zip("AndroidManifest.xml", "version " + version);
        Model.putFile("apk/" + rel.version + ".apk", rel.apk);
        Model.release = rel;
    }

    static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
