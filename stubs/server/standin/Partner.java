// Stand-in for the app's AEPS and partner services, real servers that can't be had: the Eko AEPS
// parameters and the partner access key (OtherService.asmx), the partner screens' requests
// (AppService.asmx) and AEPS1Service.ashx (Base64 JSON in, its own JSON out), answered from State.
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import standin.State.Bank;
import standin.State.BankAccount;
import standin.State.Member;
import standin.State.Txn;
import static standin.StandIn.map;

final class Partner {
    /** The app's Eko AEPS account (made up): developer key, initiator and the key the secret is made with. */
    static final String EKO_DEVELOPER_KEY = "standin-developer-key", EKO_INITIATOR = "9800000000",
            EKO_ACCESS_KEY = "standin-access-key";
    /** Report status ids (np_statusID): 0 all. */
    static final Map<String, String> STATUS = Map.of("1", "Success", "2", "Pending", "3", "Failed");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");

    static void register() {
        StandIn.HANDLERS.put("AEP", Partner::aepsParameters);
        StandIn.HANDLERS.put("NWGAK", Partner::accessKey);
        StandIn.HANDLERS.put("NPWASC", r -> { session(r.get("SSNID"), r.get("ASKEY")).partnerSession = null; return "Session closed"; });
        StandIn.HANDLERS.put("NPWAAEPSTRD", Partner::receipt);
        StandIn.HANDLERS.put("NPWAIPCCBR", r -> cardBill(r, false));
        StandIn.HANDLERS.put("NPWAIPCCBP", r -> cardBill(r, true));
        StandIn.HANDLERS.put("NPWAGABL", Partner::agentBanks);
        StandIn.HANDLERS.put("NPWAEPPWTR", r -> report(r, "WALLET"));
        StandIn.HANDLERS.put("NPWAPTUTR", r -> report(r, "UPI"));
        StandIn.HANDLERS.put("NPWAIPCCBPTR", r -> report(r, "CCBILL"));
        StandIn.PATHS.put("aeps1service.ashx", Partner::aeps1Service);
    }

    /** The Eko SDK's parameters for the member; the secret is HMAC-SHA256 of the timestamp. */
    static Object aepsParameters(StandIn.Req r) throws Exception {
        Member m = r.member();
        if (m.aepsUserCode == null) throw new StandIn.Fail("AEPS is not activated for this member");
        String timestamp = String.valueOf(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getEncoder().encode(EKO_ACCESS_KEY.getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
        String secret = Base64.getEncoder().encodeToString(mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8)));
        return map("SKT", timestamp, "SK", secret, "DK", EKO_DEVELOPER_KEY, "IID", EKO_INITIATOR,
                "ACBU", "https://www.topup-api.example/servicews/AEPSCallback.ashx", "UC", m.aepsUserCode,
                "ILU", "https://www.topup-api.example/images/logo.png", "SN", m.firmName, "LNG", "en");
    }

    /** Opens a partner session for the member (one at a time). */
    static Object accessKey(StandIn.Req r) {
        Member m = r.member();
        m.partnerSession = UUID.randomUUID().toString();
        m.partnerKey = UUID.randomUUID().toString();
        m.partnerAuthenticated = false;
        return StandIn.reply("Access key issued", map("SESSIONID", m.partnerSession, "ACCESSKEY", m.partnerKey,
                "ACCESSTO", UUID.randomUUID().toString()));
    }

    static Member session(String id, String key) {
        for (Member m : State.members)
            if (id.equals(m.partnerSession) && key.trim().equals(m.partnerKey)) return m;
        throw new StandIn.Fail("Session expired, please open the service again");
    }

    static Object receipt(StandIn.Req r) {
        Member m = session(r.get("SSNID"), r.get("ASKEY"));
        String id = r.need("TID");
        for (Txn t : State.partnerTxns)
            if (t.member == m && t.id.equals(id))
                return map("AMT", State.money(t.amount), "CCF", "0.00", "FRNM", m.firmName, "TRNID", t.id,
                        "ARNO", t.details.get("BRNO"), "TRNTYP", t.serviceName, "TRNDATE", t.date.format(Core.DATE),
                        "BKNM", t.details.get("BKNM"), "CMOBNO", t.customerNo, "UIDVID", t.details.get("UID"),
                        "BRNO", t.details.get("BRNO"), "STATUS", t.status, "ABL", State.money(m.regular));
        throw new StandIn.Fail("Transaction not found");
    }

    /** The card's bill: shown (pay false), or paid from the member's balance and recorded. */
    static Object cardBill(StandIn.Req r, boolean pay) {
        Member m = session(r.get("SSNID"), r.get("ASKEY"));
        String card = r.need("CCN"), name = r.need("CCNM"), mobile = r.need("CMOBNO");
        BigDecimal amount = new BigDecimal(r.need("AMT"));
        if (!card.matches("\\d{15,16}")) throw new StandIn.Fail("Invalid Card Number");
        if (!mobile.matches("\\d{10}")) throw new StandIn.Fail("Invalid Mobile Number");
        if (amount.signum() <= 0) throw new StandIn.Fail("Invalid Amount");
        if (amount.compareTo(m.regular) > 0) throw new StandIn.Fail("Insufficient Balance");
        String masked = "XXXX XXXX XXXX " + card.substring(card.length() - 4);
        if (!pay) return masked + " of " + name + ", bill of Rs " + State.money(amount);
        m.regular = m.regular.subtract(amount);
        Txn t = new Txn();
        t.member = m; t.serviceType = "CCBILL"; t.serviceName = "Credit Card Bill"; t.customerNo = mobile;
        t.amount = amount; t.status = "Success"; t.message = "Bill paid";
        t.details.put("CCN", masked); t.details.put("CCNM", name); t.details.put("LAT", r.get("LAT")); t.details.put("LNG", r.get("LNG"));
        State.recordPartner(t).details.put("BRNO", "CC" + t.id);
        return "Bill of Rs " + State.money(amount) + " paid for " + masked + ", transaction " + t.id;
    }

    static Object agentBanks(StandIn.Req r) {
        Member m = session(r.get("SSNID"), r.get("ASKEY"));
        List<Object> out = new ArrayList<>();
        for (BankAccount a : State.bankAccounts)
            if (a.member == m) out.add(map("BKID", a.bank.id, "BKNM", a.bank.name + " (" + a.accountNo + ")"));
        if (out.isEmpty()) throw new StandIn.Fail("No bank account added yet");
        return out;
    }

    /** The member's partner payments of one kind in the date range, by status and customer mobile. */
    static Object report(StandIn.Req r, String type) {
        Member m = session(r.get("SSNID"), r.get("ASKEY"));
        LocalDate from = LocalDate.parse(r.need("FDT"), DAY), to = LocalDate.parse(r.need("TDT"), DAY);
        String st = r.need("ST"), status = STATUS.get(st), mobile = r.get("CMOBNO");
        if (status == null && !st.equals("0")) throw new StandIn.Fail("Invalid Status");
        List<Object> out = new ArrayList<>();
        for (Txn t : State.partnerTxns) {
            LocalDate day = t.date.toLocalDate();
            if (t.member != m || !t.serviceType.equals(type) || day.isBefore(from) || day.isAfter(to)
                    || status != null && !status.equals(t.status) || !mobile.isEmpty() && !mobile.equals(t.customerNo)) continue;
            Map<String, Object> row = map("TRNID", t.id, "TRNDATE", t.date.format(Core.DATE), "CMOBNO", t.customerNo,
                    "AMT", State.money(t.amount), "STATUS", t.status, "STATUSMSG", t.message);
            row.putAll(t.details);
            if (type.equals("CCBILL")) row.putAll(map("IFSC", "", "BKNM", ""));
            out.add(row);
        }
        if (out.isEmpty()) throw new StandIn.Fail("No Record Found");
        return out;
    }

    /** AEPS1Service.ashx: bank lists (Method 1, 101) and the Base64 JSON requests (5, 7, 10, 11). */
    static Object aeps1Service(StandIn.Req r) throws Exception {
        String method = r.get("Method");
        List<Object> banks = new ArrayList<>();
        for (Bank b : State.partnerBanks)
            banks.add(method.equals("1") ? map("IIN", b.iin, "BankName", b.name) : map("BankID", b.id, "BankName", b.name));
        if (method.equals("1") || method.equals("101")) return StandIn.raw(banks);
        try {
            // CData comes as a form field, except for Method 7, whose body is the Base64 itself
            String cdata = method.equals("7") ? r.body : r.need("CData");
            JSONObject q = new JSONObject(new String(Base64.getMimeDecoder().decode(cdata.trim()), StandardCharsets.UTF_8));
            Member m = session(q.optString("SSNID"), q.optString("ASKEY"));
            switch (method) {
                case "5":
                    Txn t = aadhaarPay(m, q);
                    return StandIn.raw(map("Success", "Aadhaar Pay of Rs " + State.money(t.amount) + " received",
                            "Error", null, "TrnID", t.id));
                case "7": return StandIn.raw(map("Success", addBankAccount(m, q), "Error", null));
                case "10": case "11": return StandIn.raw(map("Success", agentFingerprint(m, q, method.equals("10")), "Error", null));
                default: throw new StandIn.Fail("Unknown Method " + method);
            }
        } catch (StandIn.Fail f) {
            return StandIn.raw(map("Success", null, "Error", f.getMessage()));
        } catch (org.json.JSONException | IllegalArgumentException e) {
            return StandIn.raw(map("Success", null, "Error", "Invalid request: " + e.getMessage()));
        }
    }

    /** The customer's fingerprint must be captured (RD service error code 0). */
    static void needFingerprint(JSONObject q) {
        if (!q.optString("RDCI").toLowerCase().contains("errcode=&quot;0&quot;")) throw new StandIn.Fail("Fingerprint capture failed");
        if (!q.optString("UID").matches("\\d{12}")) throw new StandIn.Fail("Invalid Aadhaar Number");
    }

    /** Registers (10) or checks (11) the agent's fingerprint; an authenticated agent may transact. */
    static String agentFingerprint(Member m, JSONObject q, boolean register) {
        needFingerprint(q);
        if (register) {
            m.aadhaar = q.optString("UID");
            return "Agent 2FA registration successful";
        }
        if (!q.optString("UID").equals(m.aadhaar)) throw new StandIn.Fail("Aadhaar number does not match the registered agent");
        m.partnerAuthenticated = true;
        return "Agent authenticated successfully";
    }

    /** The customer pays the agent from the bank account linked to the Aadhaar number. */
    static Txn aadhaarPay(Member m, JSONObject q) {
        if (!m.partnerAuthenticated) throw new StandIn.Fail("Agent 2FA authentication is pending");
        needFingerprint(q);
        if (!q.optString("CNO").matches("\\d{10}")) throw new StandIn.Fail("Invalid Mobile Number");
        Bank bank = null;
        for (Bank b : State.partnerBanks) if (b.iin == q.optLong("BIN")) bank = b;
        if (bank == null) throw new StandIn.Fail("Please select the customer's bank");
        BigDecimal amount = BigDecimal.valueOf(q.optLong("AMT"));
        if (amount.signum() <= 0) throw new StandIn.Fail("Invalid Amount");
        m.regular = m.regular.add(amount);
        Txn t = new Txn();
        t.member = m; t.serviceType = "AADHARPAY"; t.serviceName = "Aadhaar Pay"; t.customerNo = q.optString("CNO");
        t.amount = amount; t.status = "Success"; t.message = "Paid";
        t.details.put("UID", "XXXXXXXX" + q.optString("UID").substring(8)); t.details.put("BKNM", bank.name);
        State.recordPartner(t).details.put("BRNO", "AP" + t.id);
        return t;
    }

    static String addBankAccount(Member m, JSONObject q) {
        Bank bank = null;
        for (Bank b : State.partnerBanks) if (String.valueOf(b.id).equals(q.optString("BKID"))) bank = b;
        if (bank == null) throw new StandIn.Fail("Please select a bank");
        String accountNo = q.optString("ACNO"), ifsc = q.optString("IFSC").toUpperCase();
        if (!accountNo.matches("\\d{9,18}")) throw new StandIn.Fail("Invalid Account Number");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new StandIn.Fail("Invalid IFSC Code");
        for (BankAccount a : State.bankAccounts)
            if (a.member == m && a.accountNo.equals(accountNo)) throw new StandIn.Fail("This account is already added");
        BankAccount a = new BankAccount();
        a.member = m; a.bank = bank; a.accountNo = accountNo; a.ifsc = ifsc;
        State.bankAccounts.add(a);
        return "Bank account added successfully";
    }
}
