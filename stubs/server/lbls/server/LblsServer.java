/*
 * A replacement of the app's backend ("lblsapp-service") for tests and local runs. It is not the
 * real service: it is a small in-memory server written from the app's own calls, built on
 * the JDK's HttpServer and Gson. Every answer is computed from the state that earlier requests
 * built; nothing is canned.
 *
 *   services   POST|GET /lblsapp-service/lbls/service/<name>.json
 *   upload     POST     /lblsapp-service/lbls/upload/saveFile.json   (multipart, file part "uploadFile")
 *   files      GET      <the path saveFile returned>                 (served at the server root)
 *   operator   GET|POST /admin/smsCode?mobile=            the last SMS code sent to a mobile
 *                       /admin/setAuth?id=&isAuth=0|1|2|3  set a member's certification status
 *                       /admin/review?id=&result=PASSED|NOPASS  review a report in REVIEW; with PASSED a
 *                           DETAIL report takes the reviewer's findings: a criminal record
 *                           (&comparisonResult=&caseTime=) and social security (&company=&currentStatus=
 *                           &timeLength=), each answered SUCCESS where given and NODATA where not
 *                       /admin/payOrder?orderPayNo= (or id=)     mark a WAITPAY order paid (pay notify)
 *                       /admin/endOrder?id=&status=OVERDUE|CLOSED  expire a WAITPAY order, or close a
 *                           WAITPAY or PAYED one
 *                       /admin/sendInvoice?id=               mark a WAITING invoice sent (SENT)
 *                       /admin/failNext?name=&status=&body=   the next call of service <name> (or saveFile)
 *                           answers HTTP <status> (200 unless given) with <body> as it is, as a failing
 *                           backend or a proxy's error page would
 *
 * Every answer is HTTP 200 {"code":"0","res":{"msg":…,"data":…}}; a refusal has code "1" and a msg.
 * Only a path that is none of the above answers 404 (with the same envelope, code "1").
 */
package lbls.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in the maps below and is read or changed only inside handle's synchronized
 * block, so requests see and change it one at a time. Ids for members, accounts, orders, items,
 * reports, certificates, invoices, feedback and files all come from one counter.
 */
public final class LblsServer {

    static final String BASE = "/lblsapp-service/";
    private static final String SERVICE = BASE + "lbls/service/";
    private static final String UPLOAD = BASE + "lbls/upload/saveFile.json";
    /**
     * An optional 0, 86 or 17951 prefix, then 11 digits starting with 1 and a digit from 3 to 9;
     * 13812345678 and 8613812345678 both match.
     */
    private static final String MOBILE = "^(0|86|17951)?1[3-9]\\d{9}$";
    /**
     * Checks shape only: 18 characters, the first not 0, a year starting 1–9, month and day
     * groups, three digits and a final digit or X. The check digit is tested only by idCardValid.
     */
    private static final String ID_CARD = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0-2]\\d)|3[0-1])\\d{3}[0-9X]$";
    /**
     * Up to ten integer digits without a leading zero, or a single 0, with at most two decimals:
     * 100, 0.5 and 99.99 pass; 01 and 1.234 do not.
     */
    private static final String AMOUNT = "^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$";
    /**
     * Matches form keys such as reqCreditReportCertList[2].certName: group 1 is the index, group 2
     * the field.
     */
    private static final Pattern CERT_KEY = Pattern.compile("reqCreditReportCertList\\[(\\d+)\\]\\.(id|certCode|certLevel|certName)");
    /**
     * The id is not listed because edit uses it only to match an existing certificate.
     */
    private static final String[] CERT_FIELDS = {"certCode", "certLevel", "certName"};
    private static final String[] REPORT_FIELDS = {"name", "idCard", "mobile", "position", "zxsqPhoto",
            "admissionDate", "graduationDate", "school", "education", "learnType"};

    private static final List<String> RECHARGE_ITEMS = Arrays.asList("100", "500", "1000", "2000", "5000");
    /**
     * A school's id in querySchoolInfo answers is its position here plus one.
     */
    private static final List<String> SCHOOLS = Arrays.asList("北京大学", "清华大学", "复旦大学", "上海交通大学",
            "浙江大学", "南京大学", "武汉大学", "中山大学", "北京师范大学", "华中科技大学", "北京理工大学");
    /**
     * Each entry is a two-digit code followed by a name, entries separated by commas; province()
     * looks up the first two ID digits here.
     */
    private static final String PROVINCES = "11北京市,12天津市,13河北省,14山西省,15内蒙古自治区,21辽宁省,22吉林省,"
            + "23黑龙江省,31上海市,32江苏省,33浙江省,34安徽省,35福建省,36江西省,37山东省,41河南省,42湖北省,43湖南省,"
            + "44广东省,45广西壮族自治区,46海南省,50重庆市,51四川省,52贵州省,53云南省,54西藏自治区,61陕西省,62甘肃省,"
            + "63青海省,64宁夏回族自治区,65新疆维吾尔自治区,71台湾省,81香港特别行政区,82澳门特别行政区";
    /** The goods catalogue. Singles (isSingle "1") are the report goods; the others are packs of PACK_SIZE. */
    private static final List<Map<String, Object>> GOODS = Arrays.asList(
            goods("1", "基础版报告", "BASE", "50.00", "0.00", "1", "身份、手机、学历与资格证书核验"),
            goods("2", "详情版报告", "DETAIL", "150.00", "120.00", "1", "基础版全部内容，另含社保与不良记录查询"),
            goods("3", "基础版报告10份", "BASE", "500.00", "400.00", "0", "10份基础版报告，每份40元"),
            goods("4", "详情版报告10份", "DETAIL", "1500.00", "1000.00", "0", "10份详情版报告，每份100元"));
    /**
     * The report count one pack adds in pay: buying 2 of goods 3 adds 20 to baseNumber.
     */
    private static final int PACK_SIZE = 10;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    /**
     * newId pre-increments this, so the first id handed out is "1".
     */
    private long lastId;
    /**
     * The last code sent to each mobile, kept after use so /admin/smsCode can still answer it.
     */
    private final Map<String, String> lastCode = new HashMap<>();
    /**
     * The code each mobile may still use. useCode removes it once it matches, so each code
     * registers or logs in once.
     */
    private final Map<String, String> validCode = new HashMap<>();
    /**
     * Members by id in insertion order; memberByMobile and invitationCode scan all of them.
     */
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    /**
     * Reports by id in creation order, which newestFirst reverses for the list.
     */
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    /** The two checks of each reviewed report as the reviewer found them: report id → the results. */
    private final Map<String, Map<String, Object>> checks = new HashMap<>();
    /**
     * Orders by id in creation order; lookups by orderPayNo scan them in a loop.
     */
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> invoices = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    /**
     * Uploaded bytes keyed by the path saveFile returned; handle serves a request for that path
     * from here.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /** One-shot failures set by /admin/failNext: service name → {status, body}. */
    private final Map<String, String[]> failures = new HashMap<>();

    private LblsServer(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 leaves the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Worker threads are daemons, so they alone do not keep the JVM running.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lbls-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // One context at the root sends every path (services, admin and files alike) to handle.
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static LblsServer start(int port) {
        try {
            LblsServer server = new LblsServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            // A bind failure, such as a port already in use, comes out unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // The port actually bound, which differs from the argument when start was given 0.
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress, then interrupts the workers.
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        // Port from the first argument, 8123 without one.
        LblsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("lblsapp-service replacement at http://127.0.0.1:" + server.port() + BASE);
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            // The body is read before taking the lock, so a slow upload does not hold up other
            // requests. Everything from dispatch to the response bytes is decided under the lock,
            // and writing happens after it.
            byte[] body = readAll(ex.getRequestBody());
            String type = "application/json;charset=UTF-8";
            int status = 200;
            byte[] out;
            synchronized (this) {
                Object answer;
                // A pending failure for this path's name is removed first and answered instead of
                // running the service, so no state changes. The name is saveFile for the upload
                // and the part between the service prefix and .json for services (login for
                // .../service/login.json). Other paths use the empty string, which failNext cannot
                // set because need refuses a blank name.
                String[] failure = failures.remove(path.equals(UPLOAD) ? "saveFile"
                        : path.startsWith(SERVICE) && path.endsWith(".json") ? path.substring(SERVICE.length(), path.length() - 5) : "");
                if (failure != null) {
                    status = Integer.parseInt(failure[0]);
                    // The failure body is sent as it is, still with the JSON content type.
                    answer = failure[1];
                } else if (path.equals(UPLOAD)) {
                    answer = call("saveFile", ex, body, false);
                } else if (path.startsWith(SERVICE) && path.endsWith(".json")) {
                    answer = call(path.substring(SERVICE.length(), path.length() - 5), ex, body, false);
                } else if (path.startsWith("/admin/")) {
                    // Drops "/admin/", leaving the operator command name.
                    answer = call(path.substring(7), ex, body, true);
                } else {
                    // Null marks a stored file to serve; the NOT_FOUND marker becomes a 404 below.
                    answer = files.containsKey(path) ? null : NOT_FOUND;
                }
                if (answer == null) {
                    out = files.get(path);
                    // Every stored file goes out as image/jpeg, whatever was uploaded.
                    type = "image/jpeg";
                } else if (answer instanceof String) {
                    out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else {
                    // NOT_FOUND also comes back from call when a service or admin name is unknown.
                    if (answer == NOT_FOUND) {
                        status = 404;
                        answer = envelope("1", "接口不存在", null);
                    }
                    // The Gson instance keeps nulls, so "data":null is sent rather than dropped.
                    out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // An empty body gives length 0, which HttpServer treats as chunked encoding; nothing
            // is written, so the client reads an empty body.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } finally {
            // Closing in finally ends the exchange even when writing fails.
            ex.close();
        }
    }

    /**
     * A marker compared by identity and never serialized itself.
     */
    private static final Object NOT_FOUND = new Object();

    private Object call(String name, HttpExchange ex, byte[] body, boolean admin) {
        try {
            // Parsing runs inside the try, so a malformed percent escape (an
            // IllegalArgumentException from URLDecoder) is answered as badly formatted parameters.
            Req r = parse(ex, body);
            Object data = admin ? admin(name, r) : service(name, r);
            if (data == NOT_FOUND) {
                return NOT_FOUND;
            }
            // An empty list is answered with the no-data message but still code "0". Null data,
            // from sendSms or saveDraft, counts as success.
            boolean empty = data instanceof Collection && ((Collection<?>) data).isEmpty();
            return envelope("0", empty ? "暂无数据" : "成功", data);
        } catch (Refusal e) {
            return envelope("1", e.getMessage(), null);
        } catch (IllegalArgumentException e) {
            return envelope("1", "请求参数格式不正确", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope("1", "服务器内部错误", null);
        }
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        return row("code", code, "res", row("msg", msg, "data", data));
    }

    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        // The Host header is kept so creditResult can build a photo link back to this server.
        r.host = ex.getRequestHeaders().getFirst("Host");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            // Query parameters go in first, so a body parameter of the same name replaces them.
            form(query, r.p);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // Any non-multipart body is read as a URL-encoded form, whatever its content type says.
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            // An empty pair, as from "&&" or a trailing "&", is skipped.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without = gives its key an empty value, and a repeated key keeps the last
            // value: "a=1&b&a=2" gives a=2 and b="".
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns + into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is present on every JVM, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: text parts become parameters, the part "uploadFile" becomes the upload. */
    private static void multipart(byte[] body, String type, Req r) {
        // The boundary is taken from the content type, quoted or not. Without one, no part is
        // read, and saveFile then refuses for lack of a file.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        // ISO-8859-1 maps each byte to one char and back, so binary file content survives the
        // string split unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        // Splitting on --boundary also yields the preamble and the closing "--" piece. Neither
        // holds a blank line, so both are skipped below.
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = utf8(part.substring(0, split));
            String content = part.substring(split + 4);
            // The CRLF before the next delimiter belongs to the delimiter, not to the content.
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            // \b keeps name= from matching inside filename=, since e and n are both word
            // characters with no boundary between them.
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            // A file part other than uploadFile is dropped; a part without a filename becomes a
            // text parameter decoded as UTF-8.
            if (fileName.find()) {
                if (name.group(1).equals("uploadFile")) {
                    r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                    r.fileName = fileName.group(1);
                }
            } else {
                r.p.put(name.group(1), utf8(content));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream reports its end.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------- services

    private Object service(String name, Req r) {
        switch (name) {
            case "sendSMS": return sendSms(r);
            case "regist": return regist(r);
            case "login": return login(r);
            case "updateMemberInfo": return updateMemberInfo(r);
            case "queryMemberInfoById": return member(r.need("id", "缺少会员ID"));
            case "queryMemberAccountByMemberId": return account(r.need("memberId", "缺少会员ID"));
            case "queryRechangeConfigItems": return RECHARGE_ITEMS;
            case "queryGoodsInfoList": return page(GOODS, r);
            case "saveOrderInfo": return saveOrderInfo(r);
            // Only the asking member's orders, newest first, then one page.
            case "queryOrderInfoList": return page(newestFirst(orders.values(), ownedBy(r)), r);
            case "queryOrderInfoByRePay": return rePay(r);
            case "updateOrderInfoByBalancePay": return balancePay(r);
            case "updateOrderInfoByCompletionOfPayment": return completePayment(r);
            case "saveReqCreditReport": return saveReport(r);
            // The full single goods, remark and isSingle included, unlike the brief list added to
            // report views.
            case "queryGoodsInfoByReCreditReport": return reportGoods(false);
            case "updateReqCreditReportByReportIdAndSave": return saveDraft(r);
            case "updateReqCreditReportByReportId": return submitReport(r);
            case "queryReqCreditReportList": return reportList(r);
            case "queryReqCreditReportById":
                // memberId is optional here: when absent, report receives "" and skips the owner
                // check.
                return reportView(report(r.need("id", "缺少报告ID"), r.get("memberId")));
            case "queryResCreditReportByReqReportId": return creditResult(r);
            case "querySchoolInfo": return schools(r);
            case "saveInvoiceInfo": return saveInvoice(r);
            case "queryInvoiceInfoList": return page(newestFirst(invoices, ownedBy(r)), r);
            case "saveFeedback": return saveFeedback(r);
            case "saveFile": return saveFile(r);
            // An unknown name falls through to a 404.
            default: return NOT_FOUND;
        }
    }

    private Object admin(String name, Req r) {
        switch (name) {
            case "smsCode": {
                // The last code sent, even one already used.
                String code = lastCode.get(r.need("mobile", "缺少手机号码"));
                if (code == null) {
                    throw new Refusal("该手机号未发送过验证码");
                }
                return code;
            }
            case "failNext": {
                String status = r.get("status");
                // An empty status stands for 200, and an absent body is sent empty. Only the next
                // call of that name is affected, because handle removes the entry.
                failures.put(r.need("name", "缺少接口名"), new String[] {status.isEmpty() ? "200" : status, r.get("body")});
                return r.get("name");
            }
            case "setAuth": {
                Map<String, Object> m = member(r.need("id", "缺少会员ID"));
                String isAuth = r.get("isAuth");
                // A single digit from 0 to 3; anything else, including an empty value, is refused.
                if (!isAuth.matches("[0-3]")) {
                    throw new Refusal("认证状态应为0、1、2或3");
                }
                m.put("isAuth", isAuth);
                return pick(m, "id", "isAuth");
            }
            case "review": {
                Map<String, Object> rep = report(r.need("id", "缺少报告ID"), "");
                String result = r.get("result");
                if (!"REVIEW".equals(rep.get("reportStatus"))) {
                    throw new Refusal("报告不在审核中");
                }
                if (!result.equals("PASSED") && !result.equals("NOPASS")) {
                    throw new Refusal("审核结果应为PASSED或NOPASS");
                }
                // findings runs before the status changes, so a refused finding leaves the report
                // in REVIEW. Only a PASSED DETAIL report may carry findings; other reviews store
                // NODATA for both checks.
                checks.put((String) rep.get("id"), findings(r, result.equals("PASSED") && "DETAIL".equals(rep.get("reportType"))));
                rep.put("reportStatus", result);
                rep.put("reportMsg", result.equals("PASSED") ? "审核通过" : "授权认证书不符");
                // isRead returns to 0, so the new outcome shows as unread.
                rep.put("isRead", "0");
                return reportView(rep);
            }
            case "payOrder": {
                // orderPayNo wins when both are given; an unknown or absent id gives null and the
                // refusal.
                Map<String, Object> o = r.has("orderPayNo") ? orderByPayNo(r.get("orderPayNo")) : orders.get(r.get("id"));
                if (o == null) {
                    throw new Refusal("订单不存在");
                }
                return paidFromOutside(o);
            }
            case "endOrder": {
                Map<String, Object> o = orders.get(r.need("id", "缺少订单ID"));
                String status = r.get("status");
                if (o == null) {
                    throw new Refusal("订单不存在");
                }
                if (!status.equals("OVERDUE") && !status.equals("CLOSED")) {
                    throw new Refusal("订单状态应为OVERDUE或CLOSED");
                }
                Object was = o.get("orderPayStatus");
                // Allowed moves are WAITPAY to OVERDUE or CLOSED, and PAYED to CLOSED. Only the
                // status changes; balances and counts from a paid order stay as they were.
                if (!"WAITPAY".equals(was) && !(status.equals("CLOSED") && "PAYED".equals(was))) {
                    throw new Refusal(status.equals("OVERDUE") ? "只有待支付的订单可以过期" : "订单已过期或已关闭");
                }
                o.put("orderPayStatus", status);
                return o;
            }
            case "sendInvoice": {
                String id = r.need("id", "缺少发票ID");
                for (Map<String, Object> invoice : invoices) {
                    if (invoice.get("id").equals(id)) {
                        if (!"WAITING".equals(invoice.get("invoiceStatus"))) {
                            throw new Refusal("发票已发出");
                        }
                        invoice.put("invoiceStatus", "SENT");
                        return invoice;
                    }
                }
                throw new Refusal("发票不存在");
            }
            default: return NOT_FOUND;
        }
    }

    /**
     * The two checks of a DETAIL report as the reviewer found them: a criminal record when
     * comparisonResult or caseTime is given (then both are needed), social security when company,
     * currentStatus or timeLength is given (then all three are needed); SUCCESS with what was given,
     * NODATA for a check with nothing given. Findings are refused unless the review passes a DETAIL
     * report.
     */
    private static Map<String, Object> findings(Req r, boolean detailPassed) {
        // The values are joined and trimmed, so all-blank values count as not given.
        boolean record = !(r.get("comparisonResult") + r.get("caseTime")).trim().isEmpty();
        boolean insured = !(r.get("company") + r.get("currentStatus") + r.get("timeLength")).trim().isEmpty();
        if ((record || insured) && !detailPassed) {
            throw new Refusal("只有审核通过的详情版报告可以填写核查结果");
        }
        // Inside each given check, every value goes through need, so one blank among them refuses
        // the review. For example, company and currentStatus without timeLength are refused for
        // the missing duration.
        return row("personBadInfoResult", row("queryState", record ? "SUCCESS" : "NODATA", "personBadInfo", record
                        ? row("comparisonResult", r.need("comparisonResult", "缺少处理结果"),
                                "caseTime", Collections.singletonList(r.need("caseTime", "缺少案发时间")))
                        : row("comparisonResult", "", "caseTime", new ArrayList<String>())),
                "socialSecurityResult", row("queryState", insured ? "SUCCESS" : "NODATA", "socialSecurity", insured
                        ? row("company", r.need("company", "缺少社保单位"), "currentStatus", r.need("currentStatus", "缺少社保状态"),
                                "timeLength", r.need("timeLength", "缺少缴纳时长"))
                        : row("company", "", "currentStatus", "", "timeLength", "")));
    }

    // ---------------------------------------------------------------------------------- members

    private Object sendSms(Req r) {
        String mobile = r.need("mobile", "请输入手机号码");
        if (!mobile.matches(MOBILE)) {
            throw new Refusal("手机号码格式不正确");
        }
        // Six digits with leading zeros: 42 gives 000042.
        String code = String.format("%06d", random.nextInt(1000000));
        lastCode.put(mobile, code);
        // A new code replaces the mobile's earlier one, which then stops working.
        validCode.put(mobile, code);
        return null;
    }

    /** Checks the SMS code of a mobile and uses it up. */
    private void useCode(String mobile, String code) {
        // A wrong code is not used up, so a later try with the right one still works.
        if (code.isEmpty()) {
            throw new Refusal("请输入验证码");
        }
        if (!code.equals(validCode.get(mobile))) {
            throw new Refusal("验证码错误或已失效");
        }
        validCode.remove(mobile);
    }

    private Map<String, Object> memberByMobile(String mobile) {
        for (Map<String, Object> m : members.values()) {
            if (mobile.equals(m.get("mobile"))) {
                return m;
            }
        }
        return null;
    }

    private Object regist(Req r) {
        String mobile = r.need("mobile", "请输入手机号码");
        // The registered check comes before useCode, so refusing a known mobile leaves its code
        // usable.
        if (memberByMobile(mobile) != null) {
            throw new Refusal("该手机号已注册，请直接登录");
        }
        useCode(mobile, r.get("verifyCode"));
        String id = newId();
        // Profile fields start as empty strings and isAuth as "0", so the isEmpty checks in
        // updateMemberInfo and saveInvoice work on a new member.
        Map<String, Object> m = row("id", id, "mobile", mobile, "loginName", mobile, "realName", "", "sex", "",
                "idCard", "", "facePhoto", "", "idCardPhoto", "", "qyyyzzPhoto", "", "qyrzsqPhoto", "",
                "invitationCode", invitationCode(), "invitationCount", "0", "company", "", "position", "",
                "birthday", "", "industry", "", "isAuth", "0");
        // The account gets its own id from the same counter; money and counts are kept as strings
        // and parsed on each change.
        m.put("memberAccount", row("id", newId(), "totalAmount", "0.00", "totalBillingAmount", "0.00",
                "baseNumber", "0", "detailNumber", "0", "isFrozen", "0", "frozenCause", ""));
        members.put(id, m);
        return loginView(m);
    }

    private Object login(Req r) {
        String mobile = r.need("mobile", "请输入手机号码");
        Map<String, Object> m = memberByMobile(mobile);
        if (m == null) {
            throw new Refusal("该手机号未注册，请先注册");
        }
        useCode(mobile, r.get("verifyCode"));
        return loginView(m);
    }

    private static Map<String, Object> loginView(Map<String, Object> m) {
        // The member fields a login, registration or profile update answers with; the account and
        // photos are left out.
        return pick(m, "id", "loginName", "realName", "isAuth", "invitationCode", "invitationCount");
    }

    private String invitationCode() {
        // Six characters from this alphabet, which leaves out I, O, 0 and 1. A code already held
        // by a member is drawn again.
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            boolean taken = false;
            for (Map<String, Object> m : members.values()) {
                taken |= code.toString().equals(m.get("invitationCode"));
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    private Object updateMemberInfo(Req r) {
        Map<String, Object> m = member(r.need("id", "缺少会员ID"));
        // idCard or idCardPhoto being present, even empty, selects the certification path;
        // otherwise the request edits the profile.
        if (r.has("idCard") || r.has("idCardPhoto")) {
            // the certification submission
            if ("3".equals(m.get("isAuth"))) {
                throw new Refusal("认证审核中，请勿重复提交");
            }
            if ("1".equals(m.get("isAuth"))) {
                throw new Refusal("账号已认证");
            }
            if (r.get("realName").trim().isEmpty()) {
                throw new Refusal("请输入真实姓名");
            }
            if (!r.get("idCard").matches(ID_CARD)) {
                throw new Refusal("请正确输入身份证号码");
            }
            if (r.get("company").trim().isEmpty()) {
                throw new Refusal("请输入公司名称");
            }
            if (r.get("idCardPhoto").isEmpty()) {
                throw new Refusal("请上传身份证照片");
            }
            // Either of the two company documents is enough.
            if (r.get("qyrzsqPhoto").isEmpty() && r.get("qyyyzzPhoto").isEmpty()) {
                throw new Refusal("请上传企业认证授权书或营业执照");
            }
            copy(r, m, "realName", "idCard", "company", "position", "idCardPhoto", "qyrzsqPhoto", "qyyyzzPhoto");
            // In the shown code, only setAuth moves a member on from 3.
            m.put("isAuth", "3");
        } else {
            String sex = r.get("sex");
            // An empty sex is accepted and, when present in the request, still written.
            if (!sex.isEmpty() && !sex.matches("MALE|FEMALE|SECRECY")) {
                throw new Refusal("性别不正确");
            }
            // Only parameters present in the request are written; a present empty value clears the
            // field.
            copy(r, m, "facePhoto", "realName", "sex", "industry");
        }
        return loginView(m);
    }

    private Map<String, Object> member(String id) {
        Map<String, Object> m = members.get(id);
        if (m == null) {
            throw new Refusal("会员不存在");
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> account(String memberId) {
        return (Map<String, Object>) member(memberId).get("memberAccount");
    }

    // ---------------------------------------------------------------------------------- orders

    private Object saveOrderInfo(Req r) {
        String memberId = r.need("memberId", "缺少会员ID");
        // Called only so that an unknown member is refused.
        member(memberId);
        String type = r.get("orderType");
        String payType = r.get("orderPayType");
        if (!type.matches("RECHARGE|PURCHASE")) {
            throw new Refusal("订单类型不正确");
        }
        if (!payType.matches("ALIPAY|BALANCE")) {
            throw new Refusal("支付方式不正确");
        }
        String reportId = r.get("reqReportId");
        // The item starts as a recharge line; a purchase overwrites its goods, name, number and
        // price.
        Map<String, Object> item = row("id", newId(), "goodsId", "", "goodsName", "充值", "buyNumber", "1", "buyPrice", "");
        BigDecimal total;
        if (type.equals("RECHARGE")) {
            if (payType.equals("BALANCE")) {
                throw new Refusal("充值不能使用余额支付");
            }
            total = amount(r.get("orderTotal"), "充值金额");
            // Both bounds are inclusive: 100 and 10000 pass, 99.99 does not.
            if (total.compareTo(new BigDecimal(100)) < 0 || total.compareTo(new BigDecimal(10000)) > 0) {
                throw new Refusal("充值金额应在100~10000元之间");
            }
            item.put("buyPrice", money(total));
            reportId = "";
        } else {
            Map<String, Object> g = goods(r.get("orderItemsList[0].goodsId"));
            // A missing or non-numeric number reads as 0 and is refused by the range check.
            int number = r.num("orderItemsList[0].buyNumber", 0);
            if (number < 1 || number > 99) {
                throw new Refusal("购买数量应为1~99");
            }
            // With a report, the report must belong to the member and still be open, and the order
            // must be exactly one single report.
            if (!reportId.isEmpty()) {
                if (!isOpen(report(reportId, memberId))) {
                    throw new Refusal("该报告已提交，无需支付");
                }
                if (number != 1 || !"1".equals(g.get("isSingle"))) {
                    throw new Refusal("报告只能购买一份单份报告");
                }
            }
            BigDecimal price = new BigDecimal((String) g.get("goodsTotalPrice"));
            // The total is the effective price times the number: goods 4 at 1000.00 bought twice
            // gives 2000.00.
            total = price.multiply(new BigDecimal(number));
            item.put("goodsId", g.get("id"));
            item.put("goodsName", g.get("goodsName"));
            item.put("buyNumber", String.valueOf(number));
            item.put("buyPrice", money(price));
        }
        String id = newId();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Both numbers join a timestamp at one-second resolution with the id, so two orders in the
        // same second still differ.
        Map<String, Object> o = row("id", id, "orderNo", "DD" + stamp + id, "orderPayNo", "ZF" + stamp + id,
                "memberId", memberId, "orderType", type, "orderPayType", payType, "orderPayStatus", "WAITPAY",
                "orderTotal", money(total), "createTime", now(), "reqReportId", reportId,
                "orderItemsList", new ArrayList<>(Collections.singletonList(item)));
        // Balance payment runs before the order is stored, so a refusal for too small a balance
        // leaves no order behind.
        if (payType.equals("BALANCE")) {
            pay(o, true);
        }
        orders.put(id, o);
        return o;
    }

    private Map<String, Object> order(Req r) {
        Map<String, Object> o = orders.get(r.need("id", "缺少订单ID"));
        // A missing memberId reads as "" and never matches, so the order is reported as absent.
        if (o == null || !o.get("memberId").equals(r.get("memberId"))) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    private Map<String, Object> orderByPayNo(String payNo) {
        for (Map<String, Object> o : orders.values()) {
            // An empty pay number never matches.
            if (!payNo.isEmpty() && payNo.equals(o.get("orderPayNo"))) {
                return o;
            }
        }
        return null;
    }

    private static void payable(Map<String, Object> o) {
        if ("PAYED".equals(o.get("orderPayStatus"))) {
            throw new Refusal("订单已支付");
        }
        if (!"WAITPAY".equals(o.get("orderPayStatus"))) {
            throw new Refusal("订单不可支付");
        }
    }

    private Object rePay(Req r) {
        Map<String, Object> o = order(r);
        payable(o);
        if ("".equals(o.get("orderPayNo"))) {
            o.put("orderPayNo", "ZF" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + newId());
        }
        // Re-paying switches the order to Alipay; the existing pay number is kept.
        o.put("orderPayType", "ALIPAY");
        return o;
    }

    private Object balancePay(Req r) {
        Map<String, Object> o = order(r);
        if ("RECHARGE".equals(o.get("orderType"))) {
            throw new Refusal("充值不能使用余额支付");
        }
        payable(o);
        pay(o, true);
        return o;
    }

    /** The pay centre's notify for an order: trade_no = orderPayNo, orderNo, total_fee, memberId. */
    private Object completePayment(Req r) {
        Map<String, Object> o = orderByPayNo(r.need("trade_no", "缺少支付流水号"));
        if (o == null || (r.has("memberId") && !o.get("memberId").equals(r.get("memberId")))
                || (r.has("orderNo") && !o.get("orderNo").equals(r.get("orderNo")))) {
            throw new Refusal("订单不存在");
        }
        // Amounts are compared by value, so a total_fee of 50 matches an orderTotal of 50.00.
        // memberId, orderNo and total_fee are each checked only when sent.
        if (r.has("total_fee") && amount(r.get("total_fee"), "支付金额").compareTo(new BigDecimal((String) o.get("orderTotal"))) != 0) {
            throw new Refusal("支付金额与订单金额不符");
        }
        return paidFromOutside(o);
    }

    /**
     * Shared by the admin payOrder and the pay notify; both count as outside payment.
     */
    private Object paidFromOutside(Map<String, Object> o) {
        payable(o);
        pay(o, false);
        return o;
    }

    /**
     * Marks an order paid and applies its effect. From the balance: refused when the balance is too
     * small, else the balance drops. Paid from outside (Alipay): the amount becomes invoiceable.
     * RECHARGE raises the balance; PURCHASE for a report moves the report to REVIEW; any other
     * PURCHASE raises the report counts of the goods' type.
     */
    private void pay(Map<String, Object> o, boolean fromBalance) {
        Map<String, Object> acc = account((String) o.get("memberId"));
        BigDecimal total = new BigDecimal((String) o.get("orderTotal"));
        if (fromBalance) {
            // The balance is checked before anything changes, so a refusal leaves the order
            // WAITPAY and the account as it was.
            BigDecimal balance = new BigDecimal((String) acc.get("totalAmount"));
            if (balance.compareTo(total) < 0) {
                throw new Refusal("余额不足，请先充值");
            }
            acc.put("totalAmount", money(balance.subtract(total)));
            o.put("orderPayType", "BALANCE");
        } else {
            // Only outside payments become invoiceable: an Alipay order of 150.00 raises
            // totalBillingAmount by 150.00, while a balance payment does not.
            acc.put("totalBillingAmount", money(total.add(new BigDecimal((String) acc.get("totalBillingAmount")))));
        }
        o.put("orderPayStatus", "PAYED");
        if ("RECHARGE".equals(o.get("orderType"))) {
            // A recharge returns here, before the goods lookup that its empty goodsId would fail;
            // a 500.00 recharge raises totalAmount by 500.00.
            acc.put("totalAmount", money(total.add(new BigDecimal((String) acc.get("totalAmount")))));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> item = ((List<Map<String, Object>>) o.get("orderItemsList")).get(0);
        Map<String, Object> g = goods((String) item.get("goodsId"));
        // An order without a report carries "", which finds no report.
        Map<String, Object> rep = reports.get(o.get("reqReportId"));
        if (rep != null && isOpen(rep)) {
            // The report takes the bought version's type and goes to review without changing the
            // counts.
            rep.put("reportType", g.get("goodsType"));
            rep.put("reportStatus", "REVIEW");
        } else {
            // a report paid for after it was submitted otherwise keeps the purchase as a count
            int units = Integer.parseInt((String) item.get("buyNumber")) * ("1".equals(g.get("isSingle")) ? 1 : PACK_SIZE);
            addCount(acc, (String) g.get("goodsType"), units);
        }
    }

    private static void addCount(Map<String, Object> acc, String goodsType, int n) {
        String key = "BASE".equals(goodsType) ? "baseNumber" : "detailNumber";
        // Any type other than BASE goes to detailNumber; n is -1 when a submit uses a count up.
        acc.put(key, String.valueOf(Integer.parseInt((String) acc.get(key)) + n));
    }

    // ---------------------------------------------------------------------------------- goods

    private static Map<String, Object> goods(String id, String name, String type, String price, String discount,
            String single, String remark) {
        // A zero discount means the full price applies: goods 1 sells at 50.00, goods 2 at its
        // discount of 120.00.
        String effective = new BigDecimal(discount).signum() == 0 ? price : discount;
        return row("id", id, "goodsName", name, "goodsType", type, "goodsPrice", price, "goodsTotalPrice", effective,
                "discountPrice", discount, "remark", remark, "isSingle", single);
    }

    private static Map<String, Object> goods(String id) {
        for (Map<String, Object> g : GOODS) {
            if (g.get("id").equals(id)) {
                return g;
            }
        }
        // Also refused for the empty goodsId of a recharge.
        throw new Refusal("商品不存在");
    }

    /** The single BASE and DETAIL goods that a report is bought with. */
    private static List<Map<String, Object>> reportGoods(boolean brief) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : GOODS) {
            if ("1".equals(g.get("isSingle"))) {
                // The brief form, used in report views, leaves out remark and isSingle.
                list.add(brief ? pick(g, "id", "goodsName", "goodsType", "goodsPrice", "goodsTotalPrice", "discountPrice") : g);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------- reports

    private Object saveReport(Req r) {
        String memberId = r.need("memberId", "缺少会员ID");
        // Only a member whose isAuth is "1" may start a report.
        if (!"1".equals(member(memberId).get("isAuth"))) {
            throw new Refusal("请先完成实名认证");
        }
        String id = newId();
        // A new report is an UNCOMMITTED DETAIL report with empty fields and no certificates;
        // submit sets the type actually chosen.
        Map<String, Object> rep = row("id", id, "memberId", memberId, "name", "", "position", "", "reportType", "DETAIL",
                "reportStatus", "UNCOMMITTED", "isRead", "0", "zxsqPhoto", "", "createTime", now(), "idCard", "",
                "mobile", "", "school", "", "learnType", "", "admissionDate", "", "graduationDate", "",
                "education", "", "reportMsg", "", "reqCreditReportCertList", new ArrayList<Map<String, Object>>());
        reports.put(id, rep);
        return reportView(rep);
    }

    private Map<String, Object> report(String id, String memberId) {
        Map<String, Object> rep = reports.get(id);
        // An empty memberId skips the owner check; admin review and creditResult call it that way.
        if (rep == null || (!memberId.isEmpty() && !memberId.equals(rep.get("memberId")))) {
            throw new Refusal("报告不存在");
        }
        return rep;
    }

    private static boolean isOpen(Map<String, Object> rep) {
        // Only UNCOMMITTED and NOPASS reports can be edited or paid for.
        return "UNCOMMITTED".equals(rep.get("reportStatus")) || "NOPASS".equals(rep.get("reportStatus"));
    }

    private static Map<String, Object> reportView(Map<String, Object> rep) {
        // A copy, so the goods list is sent without being stored in the report.
        Map<String, Object> view = new LinkedHashMap<>(rep);
        view.put("goodsInfoLlist", reportGoods(true));
        return view;
    }

    /** Writes the fields and the complete certificate list of a save or submit request. */
    private Map<String, Object> edit(Req r) {
        Map<String, Object> rep = report(r.need("id", "缺少报告ID"), r.need("memberId", "缺少会员ID"));
        if (!isOpen(rep)) {
            throw new Refusal("报告已提交，不能修改");
        }
        for (String year : new String[] {"admissionDate", "graduationDate"}) {
            // A year is either empty or four digits from 1900 to 2099.
            if (!r.get(year).isEmpty() && !r.get(year).matches("(19|20)\\d\\d")) {
                throw new Refusal("入学或毕业年份不正确");
            }
        }
        // Fields absent from the request keep their values; present ones, even empty, replace
        // them.
        copy(r, rep, REPORT_FIELDS);
        // The TreeMap orders entries by numeric index, so [10] comes after [2], where string order
        // would put it first; the indexes need not be contiguous.
        TreeMap<Integer, Map<String, String>> given = new TreeMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            Matcher m = CERT_KEY.matcher(e.getKey());
            if (m.matches()) {
                given.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new HashMap<>()).put(m.group(2), e.getValue());
            }
        }
        List<Map<String, Object>> old = certs(rep);
        List<Map<String, Object>> now = new ArrayList<>();
        for (Map<String, String> c : given.values()) {
            Map<String, Object> cert = null;
            for (Map<String, Object> o : old) {
                // An old certificate whose id equals the given one is reused, keeping its id and
                // createdTime. Without an id, or with an unknown one, a new certificate is made.
                cert = o.get("id").equals(c.get("id")) ? o : cert;
            }
            if (cert == null) {
                cert = row("id", newId(), "certCode", "", "certLevel", "", "certName", "", "publishingUnit", "",
                        "reqReportId", rep.get("id"), "createdTime", now().substring(0, 10));
            }
            for (String f : CERT_FIELDS) {
                // Fields not sent become empty strings.
                cert.put(f, c.containsKey(f) ? c.get(f) : "");
            }
            now.add(cert);
        }
        // The list is replaced whole, so a certificate missing from this request is dropped.
        rep.put("reqCreditReportCertList", now);
        return rep;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> certs(Map<String, Object> rep) {
        return (List<Map<String, Object>>) rep.get("reqCreditReportCertList");
    }

    private Object saveDraft(Req r) {
        // A saved draft is answered with null data.
        edit(r);
        return null;
    }

    /**
     * Submit: a NOPASS report goes back to REVIEW for free; otherwise one count of the chosen type
     * is used up (REVIEW), or, with none left, the report stays UNCOMMITTED until an order pays it.
     */
    private Object submitReport(Req r) {
        // The goods are checked before edit, so a wrong goodsId saves nothing. After edit, a
        // refusal for missing fields still leaves the edited values saved.
        Map<String, Object> g = goods(r.get("goodsId"));
        if (!"1".equals(g.get("isSingle"))) {
            throw new Refusal("报告版本不正确");
        }
        Map<String, Object> rep = edit(r);
        for (String k : new String[] {"name", "idCard", "mobile", "position", "zxsqPhoto"}) {
            if (rep.get(k).toString().trim().isEmpty()) {
                throw new Refusal("请完善报告信息后再提交");
            }
        }
        // A NOPASS report returns to review without using a count and keeps its type.
        if ("NOPASS".equals(rep.get("reportStatus"))) {
            rep.put("reportStatus", "REVIEW");
        } else {
            String type = (String) g.get("goodsType");
            rep.put("reportType", type);
            Map<String, Object> acc = account((String) rep.get("memberId"));
            // With a count of the chosen type, the count drops by one (baseNumber 10 becomes 9)
            // and the report goes to review. Without one, the report stays UNCOMMITTED with the
            // type recorded, for a purchase order to pay.
            if (Integer.parseInt((String) acc.get(type.equals("BASE") ? "baseNumber" : "detailNumber")) >= 1) {
                addCount(acc, type, -1);
                rep.put("reportStatus", "REVIEW");
            }
        }
        return reportView(rep);
    }

    private Object reportList(Req r) {
        member(r.need("memberId", "缺少会员ID"));
        // Empty filters match everything; the name filter is a trimmed substring match.
        String type = r.get("reportType"), status = r.get("reportStatus"), name = r.get("name").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> rep : newestFirst(reports.values(), ownedBy(r))) {
            if ((type.isEmpty() || type.equals(rep.get("reportType"))) && (status.isEmpty() || status.equals(rep.get("reportStatus")))
                    && rep.get("name").toString().contains(name)) {
                list.add(pick(rep, "id", "name", "position", "reportType", "isRead", "reportStatus", "createTime"));
            }
        }
        return page(list, r);
    }

    /** The credit result of a PASSED report, built from what the report holds. Reading it marks it read. */
    private Object creditResult(Req r) {
        Map<String, Object> rep = report(r.need("reqReportId", "缺少报告ID"), "");
        // Only PASSED reports have a result, and reading one sets isRead to 1.
        if (!"PASSED".equals(rep.get("reportStatus"))) {
            throw new Refusal("报告尚未审核通过");
        }
        rep.put("isRead", "1");
        String idCard = (String) rep.get("idCard"), mobile = (String) rep.get("mobile");
        String photo = (String) rep.get("zxsqPhoto");
        // The ID message depends on the check digit, while the mobile message only tests the
        // mobile pattern.
        boolean idOk = idCardValid(idCard);
        List<Map<String, Object>> certs = new ArrayList<>();
        for (Map<String, Object> c : certs(rep)) {
            certs.add(row("occupation", c.get("certName"), "certificateID", c.get("certCode"), "clevel", c.get("certLevel"),
                    "issueDate", c.get("createdTime")));
        }
        // bornDate reads characters 7 to 14 of a well-shaped ID, so 19900307 there gives
        // 1990-03-07. bornLocation comes from the first two digits. The photo link uses the
        // request's Host and is empty without a photo or a Host.
        Map<String, Object> model = row("name", rep.get("name"), "idCard", idCard, "mobile", mobile,
                "mobileAuthResult", row("queryState", "SUCCESS", "mobileAuth", row("msg", mobile.matches(MOBILE) ? "一致" : "不一致")),
                "idCardPhotoResult", row("queryState", "SUCCESS", "idCardPhoto", row(
                        "bornDate", idCard.matches(ID_CARD) ? idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14) : "",
                        "bornLocation", province(idCard),
                        "photo", photo.isEmpty() || r.host == null ? "" : "http://" + r.host + photo,
                        "msg", idOk ? "一致" : "不一致")),
                "educationResult", row("queryState", "SUCCESS", "education", row("graduate", rep.get("school"),
                        "enrolDate", rep.get("admissionDate"), "graduateTime", rep.get("graduationDate"), "specialityName", "",
                        "educationDegree", rep.get("education"), "studyStyle", rep.get("learnType"))),
                "professionalCertsResult", row("queryState", "SUCCESS", "professionalCertsList", certs));
        if ("DETAIL".equals(rep.get("reportType"))) {
            // Every PASSED report went through review, which stored its findings, so a DETAIL
            // result finds them here.
            model.putAll(checks.get(rep.get("id")));
        }
        Map<String, Object> result = pick(rep, "name", "admissionDate", "graduationDate", "school", "education",
                "learnType", "reportType", "reportStatus", "reqCreditReportCertList");
        return row("rc", "0000", "msg", "查询成功", "resCreditReport", result, "creditNotifyModel", model);
    }

    /** GB 11643 check digit of an 18-character ID card number. */
    private static boolean idCardValid(String id) {
        if (!id.matches(ID_CARD)) {
            return false;
        }
        // Each of the first 17 digits is weighted, and the sum mod 11 picks the expected last
        // character: a sum of 189 leaves 2, which expects X.
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weight[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String province(String id) {
        // A non-digit start becomes x, which matches no entry and gives an empty name; anchoring
        // to the start or a comma matches a whole entry's code.
        String code = id.matches("\\d\\d.*") ? id.substring(0, 2) : "x";
        Matcher m = Pattern.compile("(^|,)" + code + "([^,]+)").matcher(PROVINCES);
        return m.find() ? m.group(2) : "";
    }

    private Object schools(Req r) {
        String part = r.get("schoolName").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < SCHOOLS.size(); i++) {
            // A blank search finds nothing and is answered as no data; otherwise every name
            // containing the text is listed, three for 北京.
            if (!part.isEmpty() && SCHOOLS.get(i).contains(part)) {
                // The id is the position plus one: 9 for 北京师范大学.
                list.add(row("id", String.valueOf(i + 1), "schoolName", SCHOOLS.get(i)));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------- invoices, feedback, files

    private Object saveInvoice(Req r) {
        String memberId = r.need("memberId", "缺少会员ID");
        // Only a member with a company, which certification sets, may ask for an invoice.
        if (member(memberId).get("company").toString().isEmpty()) {
            throw new Refusal("请先完成企业认证");
        }
        r.need("invoiceTitle", "请输入发票抬头");
        r.need("invoiceContent", "请输入发票内容");
        r.need("address", "请输入邮寄地址");
        r.need("contactName", "请输入联系人");
        r.need("contactPhone", "请输入联系电话");
        if (!r.get("postcode").matches("\\d{6}")) {
            throw new Refusal("邮政编码格式不正确");
        }
        BigDecimal price = amount(r.get("invoicePrice"), "开票金额");
        Map<String, Object> acc = account(memberId);
        BigDecimal left = new BigDecimal((String) acc.get("totalBillingAmount"));
        // The amount must be positive and within the invoiceable total, which the invoice then
        // lowers: 500.00 invoiceable and an invoice of 200 leave 300.00.
        if (price.signum() <= 0) {
            throw new Refusal("开票金额应大于0");
        }
        if (price.compareTo(left) > 0) {
            throw new Refusal("开票金额超过可开票金额");
        }
        acc.put("totalBillingAmount", money(left.subtract(price)));
        Map<String, Object> invoice = row("id", newId(), "memberId", memberId);
        copy(r, invoice, "invoiceTitle", "invoiceContent");
        invoice.put("invoicePrice", money(price));
        copy(r, invoice, "address", "postcode", "contactName", "contactPhone");
        invoice.put("invoiceStatus", "WAITING");
        invoice.put("createTime", now());
        invoices.add(invoice);
        // Only the new id is answered.
        return pick(invoice, "id");
    }

    private Object saveFeedback(Req r) {
        String memberId = r.need("memberId", "缺少会员ID");
        member(memberId);
        Map<String, Object> f = row("id", newId(), "memberId", memberId,
                "content", r.need("content", "请输入反馈内容"), "createTime", now());
        feedback.add(f);
        return pick(f, "id");
    }

    private Object saveFile(Req r) {
        member(r.need("memberId", "缺少会员ID"));
        if (r.file == null || r.file.length == 0) {
            throw new Refusal("未收到上传文件");
        }
        // A fileName parameter takes precedence over the part's own file name.
        String name = r.get("fileName").isEmpty() ? r.fileName : r.get("fileName");
        // Characters other than letters, digits, dot, underscore and hyphen become underscores,
        // and the id prefix keeps paths apart: with id 7, "a b.jpg" is stored at /files/7_a_b.jpg.
        String path = "/files/" + newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, r.file);
        return path;
    }

    // ---------------------------------------------------------------------------------- helpers

    private String newId() {
        return String.valueOf(++lastId);
    }

    private static String now() {
        // Server local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String money(BigDecimal value) {
        // Two decimals, rounding half up: 2.005 gives 2.01, and 1000 gives 1000.00.
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal amount(String text, String what) {
        if (!text.trim().matches(AMOUNT)) {
            throw new Refusal(what + "格式不正确");
        }
        // The text is trimmed for both the pattern check and the parse.
        return new BigDecimal(text.trim());
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Keys and values alternate, and insertion order becomes the order of the JSON keys.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : keys) {
            // A key the source lacks is answered as null.
            row.put(k, from.get(k));
        }
        return row;
    }

    /** Copies the given request parameters that are present into a row. */
    private static void copy(Req r, Map<String, Object> into, String... keys) {
        for (String k : keys) {
            if (r.has(k)) {
                into.put(k, r.get(k));
            }
        }
    }

    private Predicate<Map<String, Object>> ownedBy(Req r) {
        // The member is checked when the filter is built, so an unknown memberId refuses the whole
        // list.
        String memberId = r.need("memberId", "缺少会员ID");
        member(memberId);
        return row -> memberId.equals(row.get("memberId"));
    }

    private static List<Map<String, Object>> newestFirst(Collection<Map<String, Object>> all, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : all) {
            if (keep.test(row)) {
                // Adding at the front reverses creation order.
                list.add(0, row);
            }
        }
        return list;
    }

    /** One page (page 1-based, pageSize) of a list; past the end, an empty list. */
    private static <T> List<T> page(List<T> all, Req r) {
        // pageSize is clamped to 1–100 (10 when absent) and page to at least 1; the long product
        // avoids overflow for huge page numbers. With 25 rows and size 10, page 3 gives rows
        // 21–25, and page 4 gives an empty list.
        int size = Math.max(1, Math.min(100, r.num("pageSize", 10)));
        int page = Math.max(1, r.num("page", 1));
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        // A copy, since subList is only a view of the whole list.
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A request's parameters (query string and body merged) and its uploaded file. */
    private static final class Req {
        /**
         * A later duplicate of a name overwrites the earlier one.
         */
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName = "";
        String host;

        String get(String k) {
            String v = p.get(k);
            // Absent reads as "", so callers never see null.
            return v == null ? "" : v;
        }

        boolean has(String k) {
            // Tells an absent parameter from a present empty one.
            return p.containsKey(k);
        }

        String need(String k, String msg) {
            // Trimmed, and blank counts as missing.
            String v = get(k).trim();
            if (v.isEmpty()) {
                throw new Refusal(msg);
            }
            return v;
        }

        int num(String k, int otherwise) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                // Absent, blank or non-numeric values fall back to otherwise.
                return otherwise;
            }
        }
    }

    /** A business refusal: answered with code "1" and the message. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            // No suppression and no stack trace: the refusal carries only its message.
            super(msg, null, false, false);
        }
    }
}
