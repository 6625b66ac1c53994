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
                address, city, state, stateId, pincode, memberCode, memberId, deviceId = "";
        public int level;
        public Member parent;
        /** Partner services: AEPS user code, the Aadhaar the agent's fingerprint 2FA is registered with, session. */
        public String aepsUserCode, aadhaar, partnerSession, partnerKey;
        public boolean partnerAuthenticated;
        public BigDecimal regular = BigDecimal.ZERO, dmr = BigDecimal.ZERO, outstanding = BigDecimal.ZERO,
                commission = BigDecimal.ZERO;
        public final List<String> notifications = new ArrayList<>();

        /** Balances as the app reads them: "regular|dmr". */
        public String balance() { return money(regular) + "|" + money(dmr); }
    }

    /** A money-transfer sender: verified once its OTP is submitted; otp is the one waiting, if any. */
    public static final class Sender {
        public String mobile, name, otp;
        public int number;
        public boolean verified;
        public BigDecimal limit = new BigDecimal("25000.00"), used = BigDecimal.ZERO;
        public final List<Recipient> recipients = new ArrayList<>();
    }

    /** A sender's recipient: verified once its add-OTP is submitted; otp is the one waiting (add or delete). */
    public static final class Recipient {
        public String id, name, mobile, accountNo, ifsc, otp;
        public Bank bank;
        public boolean verified;
    }

    public static final class Bank {
        public int id, verification;
        public String name, ifsc;
        /** The bank's IIN, for the partner service's AEPS bank list. */
        public long iin;
    }

    /** An agent's settlement bank account (partner service). */
    public static final class BankAccount {
        public Member member;
        public Bank bank;
        public String accountNo, ifsc;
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

    /** One input of the bill-payment form; options (value -> label) for "master"/"choice" fields. */
    public static final class Field {
        public String id, name, type;
        public int maxLen, primary, amount, mandatory;
        public final Map<String, String> options = new java.util.TreeMap<>();
    }

    /** A member's linked ICICI virtual account (ICECGAL). */
    public static final class Account {
        public Member member;
        public String bank, number, ifsc;
    }

    /** A member's complaint about a UPI QR payment (GQTS), by the bank's reference (UTR). */
    public static final class Complaint {
        public String id, bankRrn;
        public Member member;
        public BigDecimal amount;
        public LocalDateTime date = LocalDateTime.now();
    }

    /** A bank account or UPI id that top-ups are paid into; owner null = the company. */
    public static final class DepositAccount {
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
    public static final List<Field> billFields = new ArrayList<>();
    public static final List<Operator> operators = new ArrayList<>();
    public static final Map<Integer, String> states = new LinkedHashMap<>();
    public static final List<Txn> txns = new ArrayList<>();
    /** AEPS withdrawals (seeded: the AEPS SDK, a fingerprint device and a bank, can't run here). */
    public static final List<Txn> aepsTxns = new ArrayList<>();
    public static final List<Account> accounts = new ArrayList<>();
    public static final List<Complaint> complaints = new ArrayList<>();
    /** The news messages of the home screen's ticker (GMSL). */
    public static final List<String> news = new ArrayList<>();
    /** Money transfer: senders (by mobile), the banks they send to, and the bank accounts known by holder. */
    public static final Map<String, Sender> senders = new LinkedHashMap<>();
    public static final List<Bank> dmtBanks = new ArrayList<>();
    public static final Map<String, String> accountHolders = new LinkedHashMap<>();
    public static int lastSenderNo, lastRecipientId;
    /** The partner service's own ledger (its payments don't show among the app's recharges), banks and accounts. */
    public static final List<Txn> partnerTxns = new ArrayList<>();
    public static final List<Bank> partnerBanks = new ArrayList<>();
    public static final List<BankAccount> bankAccounts = new ArrayList<>();
    public static final Map<Integer, String> paymentModes = new LinkedHashMap<>();
    public static final List<DepositAccount> depositAccounts = new ArrayList<>();
    public static final List<Topup> topups = new ArrayList<>();
    public static String minVersion, latestVersion, updateUrl;
    public static int baseLevel, loginLogs, lastTxnId, lastTopupId;

    static { seed(); }

    public static synchronized void reset() {
        members.clear(); operators.clear(); states.clear(); txns.clear(); billFields.clear();
        aepsTxns.clear();
        accounts.clear(); complaints.clear(); news.clear();
        senders.clear(); dmtBanks.clear(); accountHolders.clear();
        partnerTxns.clear(); partnerBanks.clear(); bankAccounts.clear();
        paymentModes.clear(); depositAccounts.clear(); topups.clear();
        seed();
    }

    private static void seed() {
        baseLevel = 4; loginLogs = 0; lastTxnId = 100000;
        minVersion = "1.0"; latestVersion = "41.0"; updateUrl = "https://www.topup-api.example/app";

        Member d = member("9800000002", "dist@123", "4321", 3, null, "Elneno Distributors", "Suresh", "Sharma");
        d.regular = new BigDecimal("50000.00");
        d.memberCode = "DS1001"; d.memberId = "2";
        d.notifications.add("Your KYC is approved");
        d.notifications.add("Topup requests are approved until 8 PM");
        Member r = member("9800000001", "retail@123", "1234", 4, d, "Elneno Mobile Store", "Ravi", "Kumar");
        r.regular = new BigDecimal("5000.00"); r.dmr = new BigDecimal("2000.00");
        r.commission = new BigDecimal("2.50");
        r.memberCode = "RT1001"; r.memberId = "1";
        news.add("Recharge services for Jio are slow today");

        op("1", "Airtel", "AT", "1", "1"); op("2", "Jio", "RJ", "1", "2"); op("3", "Vi", "VI", "1", "3");
        op("11", "Tata Play", "TTS", "2", "11"); op("12", "Dish TV", "DTV", "2", "12");
        op("21", "Airtel Postpaid", "ATP", "3", "21");
        // bill services: id, name, SMS code, service type (one type per category, as the app's
        // Utilitymenu / fasttagserid name them)
        String[][] bills = {{"31", "FASTag", "FTG", "31"}, {"32", "BSES Rajdhani Electricity", "BSESR", "32"},
                {"33", "Tata Power Delhi Electricity", "TPDDL", "32"}, {"34", "Indraprastha Gas", "IGL", "34"},
                {"35", "Delhi Jal Board Water", "DJB", "35"}, {"36", "LIC Insurance", "LIC", "36"},
                {"37", "BSNL Landline", "BSNLL", "37"}, {"38", "ACT Broadband", "ACTB", "38"},
                {"39", "Education Fees", "EDU", "39"}};
        for (String[] b : bills) op(b[0], b[1], b[2], b[3], b[0]).ubServices = 1;
        // the form of a bill payment (UB_GetFieldList), the same for every bill service
        field("101", "Consumer Number", "Text", 16, 1, 0, 1);
        field("102", "Customer Type", "master", 0, 0, 0, 1).options.putAll(Map.of("DOM", "Domestic", "COM", "Commercial"));
        field("103", "Billing Cycle", "choice", 0, 0, 0, 1).options.putAll(Map.of("M", "Monthly", "Q", "Quarterly"));
        field("104", "Amount", "Numeric", 6, 0, 1, 1);

        String[] names = {"Delhi", "Maharashtra", "Karnataka", "Tamil Nadu", "Uttar Pradesh", "West Bengal",
                "Gujarat", "Rajasthan"};
        for (int i = 0; i < names.length; i++) states.put(i + 1, names[i]);
        seedMoneyTransfer();
        seedTopups(d);

        Account a = new Account();
        a.member = r; a.bank = "ICICI Bank"; a.number = "ELNE" + r.memberCode; a.ifsc = "ICIC0000104";
        accounts.add(a);
        aeps(r, "XXXXXXXX1234", "1500.00", "Success", "State Bank of India", 0);
        aeps(r, "XXXXXXXX5678", "2000.00", "Failure", "Punjab National Bank", 0);
        aeps(r, "XXXXXXXX1234", "500.00", "Success", "State Bank of India", 5);

        // partner services: the retailer's AEPS code and 2FA Aadhaar, banks, a settlement account,
        // and wallet and UPI payments made to the retailer through the partner
        r.aepsUserCode = "20810200"; r.aadhaar = "999941057058";
        String[] banks = {"607094", "State Bank of India", "608001", "HDFC Bank", "607153", "Punjab National Bank"};
        for (int i = 0; i < banks.length; i += 2) {
            Bank b = new Bank();
            b.id = i / 2 + 1; b.iin = Long.parseLong(banks[i]); b.name = banks[i + 1];
            partnerBanks.add(b);
        }
        BankAccount ba = new BankAccount();
        ba.member = r; ba.bank = partnerBanks.get(0); ba.accountNo = "30011223344"; ba.ifsc = "SBIN0001234";
        bankAccounts.add(ba);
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

    private static void seedMoneyTransfer() {
        lastSenderNo = 0; lastRecipientId = 5000;
        Bank sbi = bank(1, "State Bank of India", "SBIN0000001", 1), hdfc = bank(2, "HDFC Bank", "HDFC0000001", 1);
        bank(3, "Punjab National Bank", "PUNB0000001", 0);
        accountHolders.put("30001234567", "Anil Verma"); accountHolders.put("50100012345678", "Meena Joshi");
        accountHolders.put("30007654321", "Rohit Das");
        Sender s = sender("9811111111", "Amit Singh", true);
        recipient(s, "Anil Verma", "9833333333", "30001234567", sbi).verified = true;
        recipient(s, "Meena Joshi", "9844444444", "50100012345678", hdfc).verified = true;
        sender("9822222222", "Priya Nair", false);
    }

    public static Bank bank(int id, String name, String ifsc, int verification) {
        Bank b = new Bank();
        b.id = id; b.name = name; b.ifsc = ifsc; b.verification = verification;
        dmtBanks.add(b);
        return b;
    }

    public static Sender sender(String mobile, String name, boolean verified) {
        Sender s = new Sender();
        s.mobile = mobile; s.name = name; s.verified = verified; s.number = ++lastSenderNo;
        senders.put(mobile, s);
        return s;
    }

    public static Recipient recipient(Sender s, String name, String mobile, String accountNo, Bank bank) {
        Recipient r = new Recipient();
        r.id = String.valueOf(++lastRecipientId); r.name = name; r.mobile = mobile; r.accountNo = accountNo;
        r.bank = bank; r.ifsc = bank.ifsc;
        s.recipients.add(r);
        return r;
    }

    /** An AEPS cash withdrawal of m's: serviceName is the customer's bank, operatorRef the bank's reference. */
    private static void aeps(Member m, String aadhaar, String amount, String status, String bank, int daysAgo) {
        Txn t = new Txn();
        t.id = String.valueOf(++lastTxnId); t.member = m; t.customerNo = aadhaar; t.amount = new BigDecimal(amount);
        t.status = status; t.serviceName = bank; t.serviceType = "AEPS"; t.operatorRef = "BR" + t.id;
        t.message = status.equals("Success") ? "Cash withdrawal successful" : "Insufficient funds in account";
        t.date = t.date.minusDays(daysAgo);
        aepsTxns.add(t);
    }

    private static void seedTopups(Member d) {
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
        DepositAccount b = new DepositAccount();
        b.id = id; b.owner = owner; b.name = name; b.accountNo = accountNo; b.upiId = upiId;
        depositAccounts.add(b);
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

    private static Field field(String id, String name, String type, int maxLen, int primary, int amount, int mandatory) {
        Field f = new Field();
        f.id = id; f.name = name; f.type = type; f.maxLen = maxLen; f.primary = primary; f.amount = amount;
        f.mandatory = mandatory;
        billFields.add(f);
        return f;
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
