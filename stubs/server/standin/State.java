// Stand-in for the app's SOAP backend, a real server that can't be had: this is its whole state, kept in
// memory and seeded in one place (seed()); State.reset() seeds it again (for tests).
package standin;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {
    public static final class Member {
        public String userId, password, mobile, smsPin, firstName, lastName, firmName, memberName, email,
                address, city, state, stateId, pincode, memberCode, memberId;
        public int level;
        public Member parent;
        public BigDecimal regular = BigDecimal.ZERO, dmr = BigDecimal.ZERO, outstanding = BigDecimal.ZERO,
                commission = BigDecimal.ZERO;

        /** Balances as the app reads them: "regular|dmr". */
        public String balance() { return money(regular) + "|" + money(dmr); }
    }

    public static final class Operator {
        public String serviceId, serviceName, smsCode, serviceType, serviceMode = "1", operatorId,
                plansLink = "", remarks = "";
        public int ubServices;
    }

    /** A recorded payment (recharge, bill, transfer, ...). */
    public static final class Txn {
        public String id, serviceName, serviceId, customerNo, status, operatorRef = "", message = "",
                serviceType;
        public Member member;
        public BigDecimal amount;
        public LocalDateTime date = LocalDateTime.now();
    }

    /** A bank account or UPI id that top-ups are paid into; owner null = the company. */
    public static final class Bank {
        public String id, name, accountNo, upiId;
        public Member owner;
    }

    /** A wallet top-up request, pending until its target (parent, or the company when null) acts on it. */
    public static final class Topup {
        public String id, payMode, bankId, accountNo, remarks, wallet, status = "PENDING", upiStatus = "", upiApp = "";
        public Member member, target;
        public BigDecimal amount;
        public LocalDateTime date = LocalDateTime.now();
    }

    public static final List<Member> members = new ArrayList<>();
    public static final List<Operator> operators = new ArrayList<>();
    public static final Map<Integer, String> states = new LinkedHashMap<>();
    public static final List<Txn> txns = new ArrayList<>();
    public static final Map<Integer, String> paymentModes = new LinkedHashMap<>();
    public static final List<Bank> banks = new ArrayList<>();
    public static final List<Topup> topups = new ArrayList<>();
    public static String minVersion, latestVersion, updateUrl;
    public static int baseLevel, loginLogs, lastTxnId, lastTopupId;

    static { seed(); }

    public static synchronized void reset() {
        members.clear(); operators.clear(); states.clear(); txns.clear();
        paymentModes.clear(); banks.clear(); topups.clear();
        seed();
    }

    private static void seed() {
        baseLevel = 4; loginLogs = 0; lastTxnId = 100000;
        minVersion = "1.0"; latestVersion = "41.0"; updateUrl = "https://www.topup-api.example/app";

        Member d = member("9800000002", "dist@123", "4321", 3, null, "Elneno Distributors", "Suresh", "Sharma");
        d.regular = new BigDecimal("50000.00");
        d.memberCode = "DS1001"; d.memberId = "2";
        Member r = member("9800000001", "retail@123", "1234", 4, d, "Elneno Mobile Store", "Ravi", "Kumar");
        r.regular = new BigDecimal("5000.00"); r.dmr = new BigDecimal("2000.00");
        r.commission = new BigDecimal("2.50");
        r.memberCode = "RT1001"; r.memberId = "1";

        op("1", "Airtel", "AT", "1", "1"); op("2", "Jio", "RJ", "1", "2"); op("3", "Vi", "VI", "1", "3");
        op("11", "Tata Play", "TTS", "2", "11"); op("12", "Dish TV", "DTV", "2", "12");
        op("21", "Airtel Postpaid", "ATP", "3", "21");
        String[][] bills = {{"31", "FASTag", "FTG"}, {"32", "BSES Rajdhani Electricity", "BSESR"},
                {"33", "Tata Power Delhi Electricity", "TPDDL"}, {"34", "Indraprastha Gas", "IGL"},
                {"35", "Delhi Jal Board Water", "DJB"}, {"36", "LIC Insurance", "LIC"},
                {"37", "BSNL Landline", "BSNLL"}, {"38", "ACT Broadband", "ACTB"}, {"39", "Education Fees", "EDU"}};
        for (String[] b : bills) op(b[0], b[1], b[2], "4", b[0]).ubServices = 1;

        String[] names = {"Delhi", "Maharashtra", "Karnataka", "Tamil Nadu", "Uttar Pradesh", "West Bengal",
                "Gujarat", "Rajasthan"};
        for (int i = 0; i < names.length; i++) states.put(i + 1, names[i]);

        // top-ups: 0 is the list's "select" row; 1 and 7 need no bank
        lastTopupId = 5000;
        String[] modes = {"Select Payment Mode", "Cash", "NEFT", "IMPS", "RTGS", "Cheque", "Cash Deposit", "Credit",
                "UPI Transfer"};
        for (int i = 0; i < modes.length; i++) paymentModes.put(i, modes[i]);
        bank("1", null, "State Bank of India", "30001234567", "elneno.sbi@upi");
        bank("2", null, "HDFC Bank", "50100012345678", "");
        bank("3", d, "ICICI Bank", "002101234567", "ds1001@icici");
    }

    private static void bank(String id, Member owner, String name, String accountNo, String upiId) {
        Bank b = new Bank();
        b.id = id; b.owner = owner; b.name = name; b.accountNo = accountNo; b.upiId = upiId;
        banks.add(b);
    }

    private static Member member(String mobile, String password, String pin, int level, Member parent,
                                 String firm, String first, String last) {
        Member m = new Member();
        m.userId = m.mobile = mobile; m.password = password; m.smsPin = pin; m.level = level; m.parent = parent;
        m.firmName = firm; m.firstName = first; m.lastName = last; m.memberName = first + " " + last;
        m.email = first.toLowerCase() + "." + last.toLowerCase() + "@elneno.example";
        m.address = "12 Connaught Place"; m.city = "New Delhi"; m.state = "Delhi"; m.stateId = "1";
        m.pincode = "110001";
        members.add(m);
        return m;
    }

    private static Operator op(String id, String name, String sms, String type, String operatorId) {
        Operator o = new Operator();
        o.serviceId = id; o.serviceName = name; o.smsCode = sms; o.serviceType = type; o.operatorId = operatorId;
        operators.add(o);
        return o;
    }

    public static Member byMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    public static Member byUserId(String userId) {
        for (Member m : members) if (m.userId.equalsIgnoreCase(userId)) return m;
        return null;
    }

    /** The members directly below m. */
    public static List<Member> membersOf(Member m) {
        List<Member> out = new ArrayList<>();
        for (Member c : members) if (c.parent == m) out.add(c);
        return out;
    }

    /** Records a payment: gives it the next id and keeps it. */
    public static Txn record(Txn t) {
        t.id = String.valueOf(++lastTxnId);
        txns.add(t);
        return t;
    }

    public static String money(BigDecimal v) { return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(); }
}
