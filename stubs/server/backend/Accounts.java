package backend;

import static backend.Backend.answer;
import static backend.Backend.fail;
import static backend.Backend.md5;
import static backend.Backend.ok;
import static backend.Backend.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's backend (see Backend): the accounts. Passwords are kept in the form the
 * client sends, md5(p + md5(p)); content.user_id and content.password are RC4 with the pay sign as
 * key, then standard Base64. Codes "sent" by mail or SMS are printed in the server's log.
 */
final class Accounts {

    static final class Account {
        String uid, name, md5Pass, genPass, mail = "", areaCode = "", phone = "", token = "";
        boolean guest, claimed;
        final Map<String, String> thirds = new LinkedHashMap<>();
    }

    private static final String[] THIRD_TYPES = {"", "facebook", "google", "naver"};

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Account> authorizeCodes = new HashMap<>();
    private int nextUid = 100001;

    Accounts(Backend backend) {
        this.backend = backend;
    }

    // ---------------------------------------------------------------- registration and login

    synchronized JsonObject quickReg(Map<String, String> p) {
        Account a = create("guest");
        String plain = randomText(8);
        a.md5Pass = md5Password(plain);
        a.guest = true;
        JsonObject content = new JsonObject();
        content.addProperty("username", a.name);
        content.addProperty("password", plain);
        return ok("ok", content);
    }

    synchronized JsonObject userReg(Map<String, String> p) {
        String name = value(p, "name");
        String password = value(p, "password");
        switch (value(p, "reg_type")) {
            case "1": {
                if (name.isEmpty() || password.isEmpty()) {
                    return fail("Enter a user name and a password.");
                }
                Account a = byName.get(name);
                if (a != null) {
                    // A quick-registration guest is registered by its own name and password once.
                    if (a.guest && !a.claimed && a.md5Pass.equals(password)) {
                        a.claimed = true;
                        return authorized(a, true);
                    }
                    return fail("The user name " + name + " is already used.");
                }
                if (byMail(name) != null) {
                    return fail("The user name " + name + " is already used.");
                }
                a = create(null);
                rename(a, name);
                a.md5Pass = password;
                return authorized(a, true);
            }
            case "2": {
                if (name.isEmpty() || password.isEmpty()) {
                    return fail("Enter a mail address and a password.");
                }
                if (byName.containsKey(name) || byMail(name) != null) {
                    return fail("The mail address " + name + " is already registered.");
                }
                if (!useCode("mailreg", name, value(p, "code"))) {
                    return fail("Wrong verification code.");
                }
                Account a = create(null);
                rename(a, name);
                a.md5Pass = password;
                a.mail = name;
                return authorized(a, true);
            }
            case "4": {
                String areaCode = value(p, "area_code");
                String phone = value(p, "phone");
                if (phone.isEmpty()) {
                    return fail("Enter a phone number.");
                }
                if (byPhone(areaCode, phone) != null) {
                    return fail("The phone number is already registered.");
                }
                if (!useCode("phonereg", areaCode + "," + phone, value(p, "code"))) {
                    return fail("Wrong verification code.");
                }
                Account a = create("phone");
                a.genPass = randomText(8);
                a.md5Pass = md5Password(a.genPass);
                a.areaCode = areaCode;
                a.phone = phone;
                return authorized(a, true);
            }
            default:
                return fail("Unknown reg_type " + value(p, "reg_type"));
        }
    }

    synchronized JsonObject authorize(Map<String, String> p) {
        String type = value(p, "login_type");
        switch (type) {
            case "1": {
                String name = value(p, "name");
                Account a = byName.containsKey(name) ? byName.get(name) : byMail(name);
                if (a == null) {
                    return fail("The account " + name + " does not exist.");
                }
                if (!a.md5Pass.equals(value(p, "password"))) {
                    return fail("Wrong password.");
                }
                return authorized(a, false);
            }
            case "2": {
                Account a = byToken(value(p, "access_token"));
                if (a == null) {
                    return fail("The login has expired. Please log in again.");
                }
                return authorized(a, false);
            }
            case "8": {
                String areaCode = value(p, "area_code");
                String phone = value(p, "phone");
                Account a = byPhone(areaCode, phone);
                if (a == null) {
                    return fail("The phone number is not registered.");
                }
                if (!useCode("phonelogin", areaCode + "," + phone, value(p, "code"))) {
                    return fail("Wrong verification code.");
                }
                return authorized(a, false);
            }
            case "3":
                return thirdLogin("facebook", value(p, "fb_id"));
            case "4":
                return thirdLogin("google", value(p, "third_name").isEmpty() ? value(p, "g_token") : value(p, "third_name"));
            case "9":
                return thirdLogin("naver", value(p, "n_token"));
            default:
                return fail("Unknown login_type " + type);
        }
    }

    private JsonObject thirdLogin(String type, String id) {
        if (id.isEmpty()) {
            return fail("No " + type + " account.");
        }
        Account a = byThird(type, id);
        boolean created = a == null;
        if (created) {
            a = create(type);
            a.genPass = randomText(8);
            a.md5Pass = md5Password(a.genPass);
            a.thirds.put(type, id);
        }
        return authorized(a, created);
    }

    private JsonObject authorized(Account a, boolean created) {
        String code = randomText(16);
        authorizeCodes.put(code, a);
        JsonObject content = new JsonObject();
        content.addProperty("authorize_code", code);
        content.addProperty("user_name", a.name);
        content.addProperty("user_id", rc4Base64(a.uid));
        content.addProperty("password", a.genPass == null ? "" : rc4Base64(a.genPass));
        content.addProperty("fst_login", created ? "1" : "0");
        return ok("ok", content);
    }

    /** The game server's check of an authorize_code (used once): a new access token for the account. */
    synchronized JsonObject verify(String authorizeCode) {
        Account a = authorizeCode == null ? null : authorizeCodes.remove(authorizeCode);
        if (a == null) {
            return fail("Invalid authorize_code.");
        }
        a.token = randomText(32);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", a.token);
        data.addProperty("userId", a.uid);
        JsonObject content = new JsonObject();
        content.add("data", data);
        return ok("ok", content);
    }

    // ---------------------------------------------------------------- codes

    synchronized JsonObject sendMessage(Map<String, String> p) {
        String areaCode = value(p, "area_code");
        String phone = value(p, "phone");
        String type = value(p, "type");
        if (phone.isEmpty()) {
            return fail("Enter a phone number.");
        }
        boolean known = byPhone(areaCode, phone) != null;
        if (type.equals("phonereg") && known) {
            return answer(5, "The phone number is already registered.");
        }
        if (type.equals("bind") && known) {
            return fail("The phone number is already bound to an account.");
        }
        if ((type.equals("phonelogin") || type.equals("reset") || type.equals("unbind")) && !known) {
            return fail("The phone number is not registered.");
        }
        String code = newCode(type, areaCode + "," + phone);
        backend.log("SMS to +" + areaCode + " " + phone + ": Your verification code is " + code + ". (" + type + ")");
        return ok("The verification code was sent to +" + areaCode + " " + phone + ".", new JsonObject());
    }

    synchronized JsonObject sendMail(Map<String, String> p) {
        String mail = value(p, "mail");
        String type = value(p, "type");
        if (!mail.contains("@")) {
            return fail("Enter a mail address.");
        }
        boolean known = byName.containsKey(mail) || byMail(mail) != null;
        if ((type.equals("mailreg") || type.equals("bind")) && known) {
            return fail("The mail address " + mail + " is already registered.");
        }
        if ((type.equals("reset") || type.equals("unbind")) && !known) {
            return fail("The mail address " + mail + " is not registered.");
        }
        String code = newCode(type, mail);
        backend.log("Mail to " + mail + ": Your verification code is " + code + ". (" + type + ")");
        return ok("The verification code was sent to " + mail + ".", new JsonObject());
    }

    synchronized String lastCode(String to) {
        return lastCodes.get(to);
    }

    private String newCode(String type, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + "|" + to, code);
        lastCodes.put(to, code);
        return code;
    }

    /** True when the code is the last one sent to this target for this purpose; it is then used up. */
    private boolean useCode(String type, String to, String code) {
        if (code.isEmpty() || !code.equals(codes.get(type + "|" + to))) {
            return false;
        }
        codes.remove(type + "|" + to);
        return true;
    }

    // ---------------------------------------------------------------- passwords

    synchronized JsonObject phoneChgPwd(Map<String, String> p) {
        String areaCode = value(p, "area_code");
        String phone = value(p, "phone");
        return reset(byPhone(areaCode, phone), areaCode + "," + phone, p);
    }

    synchronized JsonObject mailChgPwd(Map<String, String> p) {
        String mail = value(p, "mail");
        return reset(byName.containsKey(mail) ? byName.get(mail) : byMail(mail), mail, p);
    }

    private JsonObject reset(Account a, String to, Map<String, String> p) {
        if (a == null) {
            return fail("The account does not exist.");
        }
        if (value(p, "password").isEmpty()) {
            return fail("Enter a new password.");
        }
        if (!useCode("reset", to, value(p, "code"))) {
            return fail("Wrong verification code.");
        }
        a.md5Pass = value(p, "password");
        a.genPass = null;
        return ok("The password was changed.", userName(a));
    }

    /** cur_password and new_password in the form login sends, md5(p + md5(p)). */
    synchronized JsonObject userChgPwd(Map<String, String> p) {
        Account a = tokenAccount(p);
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        if (!a.md5Pass.equals(value(p, "cur_password"))) {
            return fail("Wrong password.");
        }
        if (value(p, "new_password").isEmpty()) {
            return fail("Enter a new password.");
        }
        a.md5Pass = value(p, "new_password");
        a.genPass = null;
        return ok("The password was changed.", userName(a));
    }

    // ---------------------------------------------------------------- binding and info

    /** op_type 1 bind mail, 2 unbind mail, 3 bind phone, 4 unbind phone; codes of type "bind" / "unbind". */
    synchronized JsonObject opBind(Map<String, String> p) {
        Account a = tokenAccount(p);
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        String op = value(p, "op_type");
        String mail = value(p, "mail");
        String areaCode = value(p, "area_code");
        String phone = value(p, "phone");
        String code = value(p, "code");
        switch (op) {
            case "1":
                if (!mail.contains("@")) {
                    return fail("Enter a mail address.");
                }
                if (byMail(mail) != null || (byName.containsKey(mail) && byName.get(mail) != a)) {
                    return fail("The mail address " + mail + " is already bound to an account.");
                }
                if (!useCode("bind", mail, code)) {
                    return fail("Wrong verification code.");
                }
                a.mail = mail;
                break;
            case "2":
                if (mail.isEmpty() || !mail.equals(a.mail)) {
                    return fail("The mail address " + mail + " is not bound to this account.");
                }
                if (!useCode("unbind", mail, code)) {
                    return fail("Wrong verification code.");
                }
                a.mail = "";
                break;
            case "3":
                if (phone.isEmpty()) {
                    return fail("Enter a phone number.");
                }
                if (byPhone(areaCode, phone) != null) {
                    return fail("The phone number is already bound to an account.");
                }
                if (!useCode("bind", areaCode + "," + phone, code)) {
                    return fail("Wrong verification code.");
                }
                a.areaCode = areaCode;
                a.phone = phone;
                break;
            case "4":
                if (phone.isEmpty() || !phone.equals(a.phone) || !areaCode.equals(a.areaCode)) {
                    return fail("The phone number is not bound to this account.");
                }
                if (!useCode("unbind", areaCode + "," + phone, code)) {
                    return fail("Wrong verification code.");
                }
                a.areaCode = "";
                a.phone = "";
                break;
            default:
                return fail("Unknown op_type " + op);
        }
        return ok(op.equals("1") || op.equals("3") ? "Bound." : "Unbound.", infoContent(a));
    }

    /** type 1 facebook (third_sid "id,token"), 2 google (third_name), 3 naver (third_sid, the token its login sends as n_token). */
    synchronized JsonObject bindThirdAccount(Map<String, String> p) {
        Account a = tokenAccount(p);
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        int t;
        try {
            t = Integer.parseInt(value(p, "type"));
        } catch (NumberFormatException e) {
            t = 0;
        }
        if (t < 1 || t > 3) {
            return fail("Unknown type " + value(p, "type"));
        }
        String type = THIRD_TYPES[t];
        String sid = value(p, "third_sid");
        String thirdName = value(p, "third_name");
        String id = t == 1 ? sid.split(",", -1)[0] : t == 2 && !thirdName.isEmpty() ? thirdName : sid;
        if (id.isEmpty()) {
            return fail("No " + type + " account.");
        }
        Account other = byThird(type, id);
        if (other != null && other != a) {
            return fail("This " + type + " account is already bound to another account.");
        }
        if (a.thirds.containsKey(type) && !a.thirds.get(type).equals(id)) {
            return fail("Another " + type + " account is already bound.");
        }
        a.thirds.put(type, id);
        JsonObject content = new JsonObject();
        content.addProperty("email", thirdName);
        content.addProperty("uid", id);
        return ok("Bound.", content);
    }

    synchronized JsonObject info(Map<String, String> p) {
        Account a = tokenAccount(p);
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        return ok("ok", infoContent(a));
    }

    private JsonObject infoContent(Account a) {
        JsonObject content = userName(a);
        content.addProperty("mail", a.mail);
        content.addProperty("area_code", a.areaCode);
        content.addProperty("phone", a.phone);
        JsonArray thirds = new JsonArray();
        for (String type : a.thirds.keySet()) {
            JsonObject third = new JsonObject();
            third.addProperty("type", type);
            thirds.add(third);
        }
        content.add("third_info", thirds);
        return content;
    }

    private static JsonObject userName(Account a) {
        JsonObject content = new JsonObject();
        content.addProperty("user_name", a.name);
        return content;
    }

    // ---------------------------------------------------------------- look-ups (also for Payments)

    private Account tokenAccount(Map<String, String> p) {
        Account a = byName.get(value(p, "user_name"));
        String token = value(p, "access_token");
        return a != null && !token.isEmpty() && token.equals(a.token) ? a : null;
    }

    synchronized Account byToken(String token) {
        for (Account a : byName.values()) {
            if (!token.isEmpty() && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byUid(String uid) {
        for (Account a : byName.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private Account byMail(String mail) {
        for (Account a : byName.values()) {
            if (!mail.isEmpty() && mail.equalsIgnoreCase(a.mail)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String areaCode, String phone) {
        for (Account a : byName.values()) {
            if (!phone.isEmpty() && phone.equals(a.phone) && areaCode.equals(a.areaCode)) {
                return a;
            }
        }
        return null;
    }

    private Account byThird(String type, String id) {
        for (Account a : byName.values()) {
            if (id.equals(a.thirds.get(type))) {
                return a;
            }
        }
        return null;
    }

    /** A new account with the next uid, named prefix + uid (or renamed by the caller). */
    private Account create(String prefix) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = (prefix == null ? "user" : prefix) + a.uid;
        byName.put(a.name, a);
        return a;
    }

    private void rename(Account a, String name) {
        byName.remove(a.name);
        a.name = name;
        byName.put(name, a);
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    static String md5Password(String plain) {
        return md5(plain + md5(plain));
    }

    /** RC4 of the UTF-8 bytes with the pay sign's UTF-8 bytes as key, then standard Base64 (no line breaks). */
    private String rc4Base64(String plain) {
        byte[] key = backend.paySign.getBytes(StandardCharsets.UTF_8);
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return Base64.getEncoder().encodeToString(out);
    }
}
