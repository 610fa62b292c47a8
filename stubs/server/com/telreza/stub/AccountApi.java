package com.telreza.stub;

/*
 * The account endpoints (login, SMS codes, register, find and change password, log out), the
 * feedback form and the update check, on BackendStub's records:
 *   users          {uid, username, password, email, mobile, showname, nickname, set_showname, head_pic,
 *                   office, profession, signature, good_at, introduction, status_certification}
 *                  (shared with PageApi, which reads showname, head_pic, hospital)
 *   sms_codes      {phone, type, code}              (codes it sent: type 0 register, 1 find password, 2 real name)
 *   mails          {to, subject}                    (activation and password mails it sent)
 *   feedback       {content, app, email}
 *   versions       {app, version_code, version_msg, download_url, apk_name}  (the APK a file put with putFile)
 */

import java.security.SecureRandom;
import java.util.List;
import org.json.JSONObject;

public final class AccountApi {

    private static final String[] PUBLIC_FIELDS = {"uid", "username", "showname", "nickname", "set_showname",
            "head_pic", "office", "profession", "signature", "good_at", "introduction", "status_certification"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    public static void install(BackendStub stub) {
        // username (or the account's mail or phone), password -> the user's public fields
        stub.route("/app/v6/user/login", req -> {
            JSONObject user = account(stub, req.param("username"));
            if (user == null || !user.optString("password").equals(req.param("password"))) {
                return BackendStub.error(401, "用户名或密码错误");
            }
            JSONObject out = new JSONObject();
            for (String f : PUBLIC_FIELDS) {
                if (user.has(f)) BackendStub.put(out, f, user.opt(f));
            }
            return out;
        });
        // uid -> the documents and data sets the user paid for (DownloadApi's purchases), answered after the first login
        stub.route("/app/v6/applica/getlitedetial", req -> DownloadApi.owned(stub, req.param("uid")));
        // phone, type: sends (stores) a new six-digit code
        stub.route("/zlzs/v6/user/sendcode", req -> {
            String phone = req.param("phone"), type = req.param("type");
            if (phone == null || !phone.matches("1\\d{10}")) return BackendStub.error(400, "手机号格式不正确");
            boolean known = stub.find("users", "mobile", phone) != null;
            if ("0".equals(type) && known) return BackendStub.error(400, "该手机号已被注册");
            if ("1".equals(type) && !known) return BackendStub.error(404, "该手机号尚未注册");
            stub.add("sms_codes", BackendStub.obj("phone", phone, "type", type,
                    "code", String.format("%06d", RANDOM.nextInt(1000000))));
            return "ok";
        });
        // type mail (username, password, email) or phone (username, password, mobile, code)
        stub.route("/app/v6/user/register", req -> {
            String username = req.param("username"), password = req.param("password");
            String email = req.param("email"), mobile = req.param("mobile");
            boolean byMail = "mail".equals(req.param("type"));
            if (empty(username) || empty(password)) return BackendStub.error(400, "用户名和密码不能为空");
            synchronized (AccountApi.class) {
                if (stub.find("users", "username", username) != null) return BackendStub.error(400, "该用户名已被注册");
                if (byMail) {
                    if (empty(email)) return BackendStub.error(400, "邮箱不能为空");
                    if (stub.find("users", "email", email) != null) return BackendStub.error(409, "该邮箱已被注册");
                } else {
                    if (stub.find("users", "mobile", mobile) != null) return BackendStub.error(400, "该手机号已被注册");
                    if (!useCode(stub, mobile, "0", req.param("code"))) return BackendStub.error(400, "验证码错误");
                }
                JSONObject user = stub.add("users", BackendStub.obj("username", username, "password", password,
                        "email", byMail ? email : "", "mobile", byMail ? "" : mobile, "showname", username,
                        "status_certification", 0));
                BackendStub.put(user, "uid", user.getString("id"));
                if (byMail) stub.add("mails", BackendStub.obj("to", email, "subject", "账户激活"));
                return BackendStub.obj("uid", user.getString("uid"));
            }
        });
        // type mail (email): mails a reset link; type phone (mobile, code, password): sets the password
        stub.route("/app/v6/user/findpwd", req -> {
            if ("mail".equals(req.param("type"))) {
                String email = req.param("email");
                if (empty(email) || stub.find("users", "email", email) == null) return BackendStub.error(404, "该邮箱尚未注册");
                stub.add("mails", BackendStub.obj("to", email, "subject", "重设密码"));
                return "ok";
            }
            JSONObject user = empty(req.param("mobile")) ? null : stub.find("users", "mobile", req.param("mobile"));
            if (user == null) return BackendStub.error(404, "该手机号尚未注册");
            if (!useCode(stub, req.param("mobile"), "1", req.param("code"))) return BackendStub.error(400, "验证码错误");
            if (empty(req.param("password"))) return BackendStub.error(400, "密码不能为空");
            BackendStub.put(user, "password", req.param("password"));
            return BackendStub.obj("username", user.optString("username"));
        });
        // uid, oldpwd, newpwd
        stub.route("/zlzs/v6/user/modpwd", req -> {
            JSONObject user = byUid(stub, req.param("uid"));
            if (user == null) return BackendStub.error(404, "用户不存在");
            if (!user.optString("password").equals(req.param("oldpwd"))) return BackendStub.error(400, "原密码错误");
            if (empty(req.param("newpwd"))) return BackendStub.error(400, "新密码不能为空");
            BackendStub.put(user, "password", req.param("newpwd"));
            return "ok";
        });
        // uid
        stub.route("/zlzs/v6/user/logout", req ->
                byUid(stub, req.param("uid")) == null ? BackendStub.error(404, "用户不存在") : "ok");
        // content, app, email (optional)
        stub.route("api.feedback.example/common/feedback", req -> {
            String content = req.param("content");
            if (empty(content) || content.trim().isEmpty()) return BackendStub.error(400, "反馈内容不能为空");
            return stub.add("feedback", BackendStub.obj("content", content, "app", req.param("app"), "email", req.param("email")));
        });
        // app -> the newest version held for it, or {} when there is none
        stub.route("update.example/check_version", req -> {
            JSONObject newest = null;
            for (JSONObject v : stub.where("versions", "app", req.param("app"))) {
                if (newest == null || compare(v.optString("version_code"), newest.optString("version_code")) > 0) newest = v;
            }
            return newest == null ? new JSONObject() : newest;
        });
    }

    /** The user whose username, mail or phone is name. */
    private static JSONObject account(BackendStub stub, String name) {
        if (empty(name)) return null;
        for (String field : new String[] {"username", "email", "mobile"}) {
            JSONObject user = stub.find("users", field, name);
            if (user != null) return user;
        }
        return null;
    }

    private static JSONObject byUid(BackendStub stub, String uid) {
        return empty(uid) ? null : stub.find("users", "uid", uid);
    }

    /** True when code is the last one sent to phone for type; a code is good once. */
    private static boolean useCode(BackendStub stub, String phone, String type, String code) {
        List<JSONObject> sent = stub.where("sms_codes", "phone", empty(phone) ? "" : phone);
        sent.removeIf(c -> !type.equals(c.optString("type")));
        if (sent.isEmpty() || empty(code)) return false;
        JSONObject last = sent.get(sent.size() - 1);
        if (!code.equals(last.optString("code"))) return false;
        stub.records("sms_codes").remove(last);
        return true;
    }

    /** Dotted version numbers, part by part ("6.10" is above "6.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
