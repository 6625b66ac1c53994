// Stand-in for the app's SOAP backend, a real server that can't be had: the core requests (login,
// logout, balance, service list, member list, state list, last recharges, UPI QR, device mapping), answered from State.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import standin.State.Member;
import standin.State.Operator;
import standin.State.Txn;
import static standin.StandIn.map;

final class Core {
    static void register() {
        StandIn.HANDLERS.put("LOGIN", Core::login);
        StandIn.HANDLERS.put("LOGOUT", r -> { r.member(); return "Logged out successfully"; });
        StandIn.HANDLERS.put("BAL", r -> map("BALANCE", r.member().balance(), "DISCOUNT", "0.00"));
        StandIn.HANDLERS.put("GSL", Core::services);
        StandIn.HANDLERS.put("GML", Core::memberList);
        StandIn.HANDLERS.put("GSTL", Core::stateList);
        StandIn.HANDLERS.put("LASTRECH", Core::lastRecharges);
        StandIn.HANDLERS.put("GQC", Core::qrCode);
        StandIn.HANDLERS.put("MDID", Core::mapDevice);
    }

    static Object login(StandIn.Req r) {
        Member m = State.byUserId(r.need("USERID"));
        if (m == null || !m.password.equals(r.need("PWD"))) throw new StandIn.Fail("Invalid User ID or Password");
        return map("USERID", m.userId, "MOBILENO", m.mobile, "SMSPWD", m.smsPin, "MEMBERNAME", m.memberName,
                "FNAME", m.firstName, "LNAME", m.lastName, "FIRMNAME", m.firmName, "EMAIL", m.email,
                "ADDRESS", m.address, "CITY", m.city, "STATE", m.state, "STATEID", m.stateId,
                "PINCODE", m.pincode, "MEMBERCODE", m.memberCode, "MEMBERID", m.memberId,
                "BAL", m.balance(), "OUTSTANDING", State.money(m.outstanding), "LEVEL", String.valueOf(m.level),
                "BASELEVEL", String.valueOf(State.baseLevel), "MINVER", State.minVersion,
                "LATVER", State.latestVersion, "UPDURL", State.updateUrl,
                "LOGINLOGID", String.valueOf(++State.loginLogs), "NOTIFCOUNT", String.valueOf(m.notifications.size()),
                "WALLETMODE", m.level >= State.baseLevel ? "2" : "1", "SMSPIN", "1",
                "ACCESSLEVEL", m.parent == null ? "1" : "0", "PAYEENAME", "Elneno Payments");
    }

    static Object services(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        for (Operator o : State.operators)
            out.add(map("SERVICEID", o.serviceId, "SERVICENAME", o.serviceName, "SMSCODE", o.smsCode,
                    "SERVICETYPE", o.serviceType, "SERVICEMODE", o.serviceMode, "OPERATORID", o.operatorId,
                    "PLANSLINK", o.plansLink, "REMARKS", o.remarks, "UBSERVICES", String.valueOf(o.ubServices)));
        return out;
    }

    static Object memberList(StandIn.Req r) {
        List<Object> out = new ArrayList<>();
        for (Member m : State.membersOf(r.member()))
            out.add(map("FIRMNAME", m.firmName, "MEMBERNAME", m.memberName, "MOBILENO", m.mobile,
                    "COMMISSION", State.money(m.commission), "BALANCE", State.money(m.regular),
                    "MEMBERID", m.memberId, "MEMBERCODE", m.memberCode, "DMRBAL", State.money(m.dmr)));
        if (out.isEmpty()) throw new StandIn.Fail("No member found");
        return out;
    }

    static Object stateList(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        State.states.forEach((id, name) -> out.add(map("STID", id, "STNM", name)));
        return out;
    }

    /** The member's recorded payments, newest first (at most ten). */
    static Object lastRecharges(StandIn.Req r) {
        Member m = r.member();
        List<Object> out = new ArrayList<>();
        for (int i = State.txns.size() - 1; i >= 0 && out.size() < 10; i--) {
            Txn t = State.txns.get(i);
            if (t.member != m) continue;
            out.add(map("TRNNO", t.id, "SERNAME", t.serviceName, "CUSTNO", t.customerNo, "AMT", State.money(t.amount),
                    "STATUS", t.status, "TRNDATE", t.date.format(DATE), "OPRID", t.operatorRef,
                    "STATUSMSG", t.message, "SERID", t.serviceId, "SERTYPE", t.serviceType));
        }
        if (out.isEmpty()) throw new StandIn.Fail("No recharge found");
        return out;
    }

    /** The member's UPI QR for a wallet top-up (WT 1 regular, 2 DMR): link, limits and the image. */
    static Object qrCode(StandIn.Req r) throws Exception {
        Member m = r.member();
        String link = "upi://pay?pa=" + m.memberCode.toLowerCase() + "@standin&pn=" + m.firmName.replace(' ', '+')
                + "&tn=WT" + r.need("WT") + "&am=";
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.BLACK);
        for (int i = 0; i < link.length(); i++) // a pattern made from the link: a stand-in, not a real QR code
            if ((link.charAt(i) & 1) == 1) g.fillRect(10 + i % 10 * 10, 10 + i / 10 % 10 * 10, 10, 10);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return map("UPI", link, "MINAMT", 100, "MAXAMT", 100000, "QRC", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** Maps the member's device (ISMAP 1) or unmaps it (ISMAP 0). */
    static Object mapDevice(StandIn.Req r) {
        Member m = r.member();
        m.deviceId = "1".equals(r.need("ISMAP")) ? r.need("DID") : "";
        return m.deviceId.isEmpty() ? "Device unmapped" : "Device mapped successfully";
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
}
