// Stand-in for the app's SOAP backend, a real server that can't be had: recharges and bill payments
// (service logos, prepaid / DTH / postpaid, and the bill services' form, bill and payment), from State.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import standin.State.Field;
import standin.State.Member;
import standin.State.Operator;
import standin.State.Txn;
import static standin.StandIn.map;

final class Bills {
    static void register() {
        StandIn.HANDLERS.put("GSLOGO", Bills::logo);
        StandIn.HANDLERS.put("MRCH", r -> recharge(r, "1", r.need("CMOBNO")));
        StandIn.HANDLERS.put("DRCH", r -> recharge(r, "2", r.need("CID")));
        StandIn.HANDLERS.put("PPB", r -> recharge(r, "3", r.need("CMOBNO")));
        StandIn.HANDLERS.put("UBGFL", Bills::fields);
        StandIn.HANDLERS.put("UBGML", Bills::options);
        StandIn.HANDLERS.put("UBVB", Bills::verify);
        StandIn.HANDLERS.put("UBBP", Bills::billPayment);
    }

    /** The service's logo: a small JPEG in a colour made from its name. */
    static Object logo(StandIn.Req r) throws Exception {
        r.member();
        Operator o = operator(r.need("SID"));
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(o.serviceName.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        return map("LOGO", java.util.Base64.getEncoder().encodeToString(jpg.toByteArray()));
    }

    /** A recharge of an operator of the given service type, named by its OPCODE (SMS code). */
    static Object recharge(StandIn.Req r, String serviceType, String number) {
        Member m = r.member();
        for (Operator o : State.operators)
            if (o.serviceType.equals(serviceType) && o.smsCode.equalsIgnoreCase(r.need("OPCODE"))) {
                Txn t = pay(m, o, number, r.need("AMT"), "Recharge successful");
                return "Recharge of Rs. " + State.money(t.amount) + " to " + number + " is successful. Txn Id " + t.id;
            }
        throw new StandIn.Fail("Invalid Operator");
    }

    /** The bill-payment form of a bill service; ISVBE 1: its bills can be fetched first. */
    static Object fields(StandIn.Req r) {
        r.member();
        operator(r.need("SID"));
        List<Object> out = new ArrayList<>();
        for (Field f : State.billFields)
            out.add(map("FLDID", f.id, "FLDNAME", f.name, "FLDTYPE", f.type, "MAXLEN", f.maxLen, "ISPF", f.primary,
                    "ISAF", f.amount, "ISMND", f.mandatory));
        return StandIn.reply(out, map("ISVBE", 1));
    }

    /** The options of a dropdown field: DF shown, VF sent back. */
    static Object options(StandIn.Req r) {
        r.member();
        List<Object> out = new ArrayList<>();
        for (Field f : State.billFields)
            if (f.id.equals(r.need("FID"))) f.options.forEach((value, label) -> out.add(map("DF", label, "VF", value)));
        if (out.isEmpty()) throw new StandIn.Fail("No data");
        return out;
    }

    /** The bill due for the consumer number: its details and BAMT, the amount to pay. */
    static Object verify(StandIn.Req r) {
        r.member();
        Operator o = operator(r.need("SID"));
        String consumer = values(r).get(primary().id);
        if (consumer.isEmpty()) throw new StandIn.Fail(primary().name + " is required");
        String amount = State.money(BigDecimal.valueOf(100 + Math.floorMod(consumer.hashCode(), 900)));
        return StandIn.reply(map("Biller", o.serviceName, "Consumer-Number", consumer, "Bill-Amount", amount), map("BAMT", amount));
    }

    /** Pays a bill with the form's values (DATA "id|value$id|value..."); every value is checked. */
    static Object billPayment(StandIn.Req r) {
        Member m = r.member();
        Operator o = operator(r.need("SID"));
        Map<String, String> values = values(r);
        List<String> chosen = new ArrayList<>();
        String amount = "";
        for (Field f : State.billFields) {
            String v = values.getOrDefault(f.id, "");
            if (f.mandatory == 1 && v.isEmpty()) throw new StandIn.Fail(f.name + " is required");
            if (!f.options.isEmpty() && !v.isEmpty()) {
                if (!f.options.containsKey(v)) throw new StandIn.Fail("Invalid " + f.name);
                chosen.add(f.name + ": " + f.options.get(v));
            }
            if (f.amount == 1) amount = v;
        }
        Txn t = pay(m, o, values.get(primary().id), amount, String.join(", ", chosen));
        return "Bill of Rs. " + State.money(t.amount) + " paid for " + t.customerNo + ". Txn Id " + t.id;
    }

    /** Takes the amount off the member's regular balance and records the payment. */
    static Txn pay(Member m, Operator o, String customerNo, String amt, String message) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amt.trim());
        } catch (NumberFormatException e) {
            throw new StandIn.Fail("Invalid Amount");
        }
        if (amount.signum() <= 0) throw new StandIn.Fail("Invalid Amount");
        if (m.regular.compareTo(amount) < 0) throw new StandIn.Fail("Insufficient Balance");
        m.regular = m.regular.subtract(amount);
        Txn t = new Txn();
        t.member = m; t.serviceName = o.serviceName; t.serviceId = o.serviceId; t.serviceType = o.serviceType;
        t.customerNo = customerNo; t.amount = amount; t.status = "SUCCESS"; t.message = message;
        State.record(t);
        t.operatorRef = "OP" + t.id;
        return t;
    }

    static Operator operator(String serviceId) {
        for (Operator o : State.operators) if (o.serviceId.equals(serviceId)) return o;
        throw new StandIn.Fail("Invalid Service");
    }

    static Field primary() {
        for (Field f : State.billFields) if (f.primary == 1) return f;
        throw new IllegalStateException("no primary field");
    }

    /** DATA "id|value$id|value..." as a map (missing ids read as ""). */
    static Map<String, String> values(StandIn.Req r) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Field f : State.billFields) out.put(f.id, "");
        for (String pair : r.need("DATA").split("\\$")) {
            int i = pair.indexOf('|');
            if (i > 0) out.put(pair.substring(0, i), pair.substring(i + 1).trim());
        }
        return out;
    }
}
