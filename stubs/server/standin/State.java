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
        /** Partner services: AEPS user code, the Aadhaar the agent's fingerprint 2FA is registered with, session. */
        public String aepsUserCode, aadhaar, partnerSession, partnerKey;
        public boolean partnerAuthenticated;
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
        /** What a kind of payment keeps besides (partner payments: customer mobile, name, e-mail, bank). */
        public final Map<String, String> details = new LinkedHashMap<>();
    }

    /** A bank of the partner service: id (settlement list), IIN (AEPS list) and name. */
    public static final class Bank {
        public long id, iin;
        public String name;
    }

    /** An agent's settlement bank account (partner service). */
    public static final class BankAccount {
        public Member member;
        public Bank bank;
        public String accountNo, ifsc;
    }

    public static final List<Member> members = new ArrayList<>();
    public static final List<Operator> operators = new ArrayList<>();
    public static final Map<Integer, String> states = new LinkedHashMap<>();
    public static final List<Txn> txns = new ArrayList<>();
    /** The partner service's own ledger (its payments don't show among the app's recharges). */
    public static final List<Txn> partnerTxns = new ArrayList<>();
    public static final List<Bank> partnerBanks = new ArrayList<>();
    public static final List<BankAccount> bankAccounts = new ArrayList<>();
    public static String minVersion, latestVersion, updateUrl;
    public static int baseLevel, loginLogs, lastTxnId;

    static { seed(); }

    public static synchronized void reset() {
        members.clear(); operators.clear(); states.clear(); txns.clear();
        partnerTxns.clear(); partnerBanks.clear(); bankAccounts.clear();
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

        // partner services: the retailer's AEPS code and 2FA Aadhaar, banks, a settlement account,
        // and wallet and UPI payments made to the retailer through the partner
        r.aepsUserCode = "20810200"; r.aadhaar = "999941057058";
        String[] banks = {"607094", "State Bank of India", "608001", "HDFC Bank", "607153", "Punjab National Bank"};
        for (int i = 0; i < banks.length; i += 2) {
            Bank b = new Bank();
            b.id = i / 2 + 1; b.iin = Long.parseLong(banks[i]); b.name = banks[i + 1];
            partnerBanks.add(b);
        }
        BankAccount a = new BankAccount();
        a.member = r; a.bank = partnerBanks.get(0); a.accountNo = "30011223344"; a.ifsc = "SBIN0001234";
        bankAccounts.add(a);
        partnerPayment(r, "WALLET", "9811122233", "1500", "Success").details.put("BRNO", "BR5501");
        partnerPayment(r, "WALLET", "9811144455", "700", "Failed").details.put("BRNO", "BR5502");
        Txn u = partnerPayment(r, "UPI", "9822233344", "250", "Success");
        u.details.put("CNM", "Anil Verma"); u.details.put("CEML", "anil.verma@mail.example"); u.details.put("DISC", "Shop payment");
        u = partnerPayment(r, "UPI", "9822255566", "90", "Failed");
        u.details.put("CNM", "Meena Rao"); u.details.put("CEML", "meena.rao@mail.example"); u.details.put("DISC", "Shop payment");
    }

    private static Txn partnerPayment(Member m, String type, String customer, String amount, String status) {
        Txn t = new Txn();
        t.member = m; t.serviceType = type; t.serviceName = type; t.customerNo = customer;
        t.amount = new BigDecimal(amount); t.status = status; t.message = status.equals("Success") ? "Paid" : "Declined by bank";
        return recordPartner(t);
    }

    /** Records a partner payment: gives it the partner's next id and keeps it in the partner's ledger. */
    public static Txn recordPartner(Txn t) {
        t.id = String.valueOf(900001 + partnerTxns.size());
        partnerTxns.add(t);
        return t;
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
