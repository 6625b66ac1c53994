// Stand-in for the app's SOAP backend, a real server that can't be had: the money-transfer requests
// (senders, their OTPs, recipients, banks, charges and transfers), answered from State.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import standin.State.Bank;
import standin.State.Member;
import standin.State.Recipient;
import standin.State.Sender;
import standin.State.Txn;
import static standin.StandIn.map;

final class Eko {
    /** What verifying a recipient's account costs, off the member's DMR balance. */
    static final BigDecimal VERIFY_CHARGE = new BigDecimal("3.00");
    private static final Random RANDOM = new Random();

    static void register() {
        StandIn.HANDLERS.put("ECSL", Eko::senderLogin);
        StandIn.HANDLERS.put("ECENR", Eko::enroll);
        StandIn.HANDLERS.put("ERCOTP", r -> sendOtp(sender(r)));
        StandIn.HANDLERS.put("ESCOTP", Eko::verifySender);
        StandIn.HANDLERS.put("EGBL", Eko::banks);
        StandIn.HANDLERS.put("EVR", Eko::verifyAccount);
        StandIn.HANDLERS.put("EAR", Eko::addRecipient);
        StandIn.HANDLERS.put("EAROTP", Eko::confirmRecipient);
        StandIn.HANDLERS.put("ERAROTP", r -> sendOtp(pending(verifiedSender(r), r.get("RNO"))));
        StandIn.HANDLERS.put("ERDROTP", r -> sendOtp(recipient(verifiedSender(r), r.need("RNO"))));
        StandIn.HANDLERS.put("EDROTP", Eko::deleteRecipient);
        StandIn.HANDLERS.put("EGTC", r -> { recipient(verifiedSender(r), r.need("RNO")); return State.money(charge(amount(r))); });
        StandIn.HANDLERS.put("ETR", Eko::transfer);
    }

    /** The sender's limits and recipients; STCODE 2 for a number that is not registered yet. */
    static Object senderLogin(StandIn.Req r) {
        r.member();
        Sender s = State.senders.get(r.need("CM"));
        if (s == null) return StandIn.reply("Customer not registered", map("STCODE", "2"));
        return map("CNO", s.number, "CMNO", s.mobile, "CNM", s.name, "LIMIT", State.money(s.limit),
                "RVC", State.money(VERIFY_CHARGE), "LOGID", "L" + s.number, "CST", s.verified ? 0 : 1,
                "CSTD", s.verified ? "Verified" : "OTP verification pending", "USED", State.money(s.used),
                "CURR", State.money(s.limit.subtract(s.used)), "RECP", recipients(s));
    }

    static Object enroll(StandIn.Req r) {
        r.member();
        String mobile = r.need("CM");
        if (!mobile.matches("\\d{10}")) throw new StandIn.Fail("Invalid mobile number");
        if (State.senders.containsKey(mobile)) throw new StandIn.Fail("Customer already registered");
        Sender s = State.sender(mobile, r.need("CN"), false);
        s.otp = otp();
        return "Customer registered. OTP sent to " + mobile;
    }

    static Object sendOtp(Sender s) {
        if (s.verified) throw new StandIn.Fail("Customer already verified");
        s.otp = otp();
        return "OTP sent to " + s.mobile;
    }

    static Object sendOtp(Recipient x) {
        x.otp = otp();
        return "OTP sent for " + x.name;
    }

    static Object verifySender(StandIn.Req r) {
        Sender s = sender(r);
        checkOtp(s.otp, r);
        s.verified = true;
        s.otp = null;
        return "Customer verified successfully";
    }

    static Object banks(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        for (Bank b : State.dmtBanks)
            out.add(map("BKID", b.id, "BKNM", b.name, "MIFSC", b.ifsc, "VERIFICATION", b.verification));
        return out;
    }

    /** Looks the account up by its holder, for the verification charge. */
    static Object verifyAccount(StandIn.Req r) {
        Member m = r.member();
        verifiedSender(r);
        Bank b = bank(r);
        if (b.verification == 0) throw new StandIn.Fail("Account verification is not available for " + b.name);
        String account = r.need("ACNO"), holder = State.accountHolders.get(account);
        if (holder == null) throw new StandIn.Fail("Account not found");
        debit(m, VERIFY_CHARGE);
        record(m, "Account Verification", account, VERIFY_CHARGE, holder);
        return StandIn.reply("Account verified: " + holder, map("RNM", holder, "IFSC", b.ifsc));
    }

    /** Adds the recipient unconfirmed and sends the OTP that confirms it. */
    static Object addRecipient(StandIn.Req r) {
        Sender s = verifiedSender(r);
        Bank b = bank(r);
        String account = r.need("ACNO");
        for (Recipient x : s.recipients)
            if (x.accountNo.equals(account)) throw new StandIn.Fail("Beneficiary already added");
        Recipient x = State.recipient(s, r.need("RNM"), r.need("RMNO"), account, b);
        x.ifsc = r.need("IFSC");
        x.otp = otp();
        return recipients(s);
    }

    static Object confirmRecipient(StandIn.Req r) {
        Sender s = verifiedSender(r);
        Recipient x = pending(s, r.get("RNO"));
        checkOtp(x.otp, r);
        x.verified = true;
        x.otp = null;
        return recipients(s);
    }

    static Object deleteRecipient(StandIn.Req r) {
        Sender s = verifiedSender(r);
        Recipient x = recipient(s, r.need("RNO"));
        checkOtp(x.otp, r);
        s.recipients.remove(x);
        return recipients(s);
    }

    /** Takes the amount and its charge off the member's DMR balance, within the sender's limit. */
    static Object transfer(StandIn.Req r) {
        Member m = r.member();
        Sender s = verifiedSender(r);
        Recipient x = recipient(s, r.need("RNO"));
        if (!x.verified) throw new StandIn.Fail("Beneficiary is not verified");
        BigDecimal amount = amount(r), charge = charge(amount);
        if (amount.compareTo(s.limit.subtract(s.used)) > 0) throw new StandIn.Fail("Amount exceeds the sender's limit");
        debit(m, amount.add(charge));
        s.used = s.used.add(amount);
        String mode = "2".equals(r.get("CHN")) ? "IMPS" : "NEFT";
        Txn t = record(m, "Money Transfer " + mode, x.accountNo, amount, "Charge " + State.money(charge));
        return StandIn.reply("Rs " + State.money(amount) + " sent to " + x.name + " by " + mode + ". Ref " + t.id,
                map("BALANCE", m.balance(), "DISCOUNT", "0.00", "OS", State.money(m.outstanding)));
    }

    static Sender sender(StandIn.Req r) {
        r.member();
        Sender s = State.senders.get(r.need("CM"));
        if (s == null) throw new StandIn.Fail("Customer not registered");
        return s;
    }

    static Sender verifiedSender(StandIn.Req r) {
        Sender s = sender(r);
        if (!s.verified) throw new StandIn.Fail("Customer is not verified");
        return s;
    }

    static Recipient recipient(Sender s, String id) {
        for (Recipient x : s.recipients) if (x.id.equals(id)) return x;
        throw new StandIn.Fail("Beneficiary not found");
    }

    /** The recipient waiting for its add-OTP: the one named, or with "0" the newest one. */
    static Recipient pending(Sender s, String id) {
        for (int i = s.recipients.size() - 1; i >= 0; i--) {
            Recipient x = s.recipients.get(i);
            if (!x.verified && (x.id.equals(id) || "0".equals(id))) return x;
        }
        throw new StandIn.Fail("No beneficiary is waiting for an OTP");
    }

    static Bank bank(StandIn.Req r) {
        for (Bank b : State.dmtBanks) if (String.valueOf(b.id).equals(r.need("BKID"))) return b;
        throw new StandIn.Fail("Unknown bank");
    }

    static List<Object> recipients(Sender s) {
        List<Object> out = new ArrayList<>();
        for (Recipient x : s.recipients)
            out.add(map("RNO", String.valueOf(out.size() + 1), "RID", x.id, "RNM", x.name, "RMNO", x.mobile,
                    "RBNM", x.bank.name, "RBID", String.valueOf(x.bank.id), "RIFSC", x.ifsc, "RACNO", x.accountNo,
                    "OVS", x.verified ? 1 : 0, "IIS", 0));
        return out;
    }

    static void checkOtp(String expected, StandIn.Req r) {
        if (expected == null || !expected.equals(r.need("OTP"))) throw new StandIn.Fail("Invalid OTP");
    }

    static BigDecimal amount(StandIn.Req r) {
        try {
            BigDecimal amount = new BigDecimal(r.need("AMT"));
            if (amount.signum() > 0) return amount;
        } catch (NumberFormatException e) {
            // falls through to the Fail below
        }
        throw new StandIn.Fail("Invalid amount");
    }

    /** 1% of the amount, at least Rs 10. */
    static BigDecimal charge(BigDecimal amount) {
        return amount.movePointLeft(2).max(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);
    }

    static void debit(Member m, BigDecimal amount) {
        if (m.dmr.compareTo(amount) < 0) throw new StandIn.Fail("Insufficient DMR balance");
        m.dmr = m.dmr.subtract(amount);
    }

    static Txn record(Member m, String service, String account, BigDecimal amount, String message) {
        Txn t = new Txn();
        t.member = m; t.serviceName = service; t.serviceId = "DMT"; t.serviceType = "DMT"; t.customerNo = account;
        t.amount = amount; t.status = "Success"; t.message = message;
        return State.record(t);
    }

    /**
     * Nothing is sent anywhere. The code is only stored in the sender's or recipient's otp field,
     * where checkOtp later compares it, whereas a real money-transfer service delivers the OTP to
     * the customer's phone.
     */
    static String otp() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
