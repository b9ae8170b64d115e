// Stand-in for the operator's customer SOAP service, written for this project: a stateful SOAP 1.1
// server on a loopback port, seeded from /operator/seed.xml, computing each answer from its state.
package operator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers POSTs on any path. The operation is the local name of the body element minus "Request";
 * the reply is "<Op>Response" in the request's namespace. A bad request, an unknown operation or
 * an unknown msisdn (where one is needed) gets a SOAP Fault with HTTP 500.
 */
public class OperatorServer {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/** Account statuses that may not contract bonds (the app itself checks 2, 3, 6, 8 and 9). */
	private static final List<String> FORBIDDEN = Arrays.asList("2", "3", "5", "6", "8", "9");
	private static final List<String> PROFILE_KEYS = Arrays.asList("CFNRC", "CFNRY", "CFB");
	private static final String[] SUMMARY = {"GPRS", "SMS", "InternationalVoice", "NationalVoice", "Roaming"};
	private static final String[] KINDS = {"GPRS", "SMS", "VOICE"};

	private final HttpServer server;
	private final Element root;
	private long nextTransaction = 700001;
	private long nextBond = 1;
	/** The operations answered so far, in order. */
	public final List<String> answered = new ArrayList<>();

	private OperatorServer(HttpServer server, Element root) {
		this.server = server;
		this.root = root;
		for (Element c : kids(root, "customer"))
			for (Element b : kids(c, "bond"))
				nextBond = Math.max(nextBond, Long.parseLong(a(b, "id")) + 1);
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh state from the seed. */
	public static OperatorServer start(int port) {
		try {
			Element root = loadSeed();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			OperatorServer operator = new OperatorServer(http, root);
			http.createContext("/", operator::handle);
			http.start();
			return operator;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		OperatorServer operator = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Operator service stand-in at http://127.0.0.1:" + operator.getPort() + "/MobileMgmt.asmx");
	}

	//region HTTP and SOAP

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			if (!"POST".equals(exchange.getRequestMethod()))
				throw new IllegalArgumentException("Only POST is answered");
			Element request = requestElement(exchange.getRequestBody().readAllBytes());
			String name = local(request);
			if (!name.endsWith("Request"))
				throw new IllegalArgumentException("Body element " + name + " is not a request");
			String op = name.substring(0, name.length() - "Request".length());
			Map<String, List<Element>> fields = new HashMap<>();
			for (Element field : kids(request, null))
				fields.computeIfAbsent(local(field), k -> new ArrayList<>()).add(field);
			String children;
			synchronized (this) {
				answered.add(op);
				children = answer(op, fields);
			}
			String ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
			reply = envelope("<" + op + "Response xmlns=\"" + esc(ns) + "\">" + children + "</" + op + "Response>");
		} catch (Exception e) {
			status = 500;
			String code = e instanceof IllegalArgumentException ? "soap:Client" : "soap:Server";
			reply = envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static Element requestElement(byte[] body) {
		Element envelope;
		try {
			envelope = builder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new IllegalArgumentException("Unreadable request: " + e.getMessage());
		}
		Element soapBody = "Envelope".equals(local(envelope)) ? kid(envelope, "Body") : null;
		Element request = soapBody == null ? null : kid(soapBody, null);
		if (request == null)
			throw new IllegalArgumentException("No SOAP Envelope/Body/request element");
		return request;
	}

	//endregion

	//region Operations

	private String answer(String op, Map<String, List<Element>> f) {
		switch (op) {
			case "ValidateUser": {
				Element c = customer(v(f, "User"));
				return t("ValidateUserResult", c != null && a(c, "password").equals(v(f, "Password")));
			}
			case "ChangePassword": {
				Element c = customer(v(f, "Msisdn"));
				String fresh = v(f, "NewPassword");
				boolean ok = c != null && a(c, "password").equals(v(f, "OldPassword")) && fresh.matches("\\d{4}");
				if (ok)
					c.setAttribute("password", fresh);
				return t("ChangePasswordResult", ok);
			}
			case "ValidateFraudPrepayBond": {
				String code = a(known(f, "Msisdn"), "fraud");
				return t("IsValid", code.isEmpty()) + t("ValidationCode", code.isEmpty() ? "0" : code);
			}
			case "GetAppVersion": {
				String[] p = System.getProperty("operator.appVersion", a(root, "appVersion")).trim().split("\\.");
				if (p.length != 3)
					throw new IllegalStateException("The app version must read major.minor.code");
				return t("Major", Integer.parseInt(p[0])) + t("Minor", Integer.parseInt(p[1])) + t("VersionCode", Integer.parseInt(p[2]));
			}
			case "GetCustomer": {
				Element c = known(f, "Msisdn");
				Element ad = kid(c, "address");
				return o("Customer", t("CustomerId", a(c, "id")), t("Name", a(c, "name")), t("MSISDN", a(c, "msisdn")),
						t("PricePlan", a(c, "pricePlan")), t("PricePlanId", a(c, "pricePlanId")), t("PhoneNumber", a(c, "phone")),
						t("PhoneNumber2", a(c, "phone2")), t("Nationality", a(c, "nationality")), t("Language", a(c, "language")),
						opt("CustomerRemoteStatusId", a(c, "remoteStatus")), opt("CustomerRemoteStatusName", a(c, "remoteStatusName")),
						opt("Email", a(c, "email")), t("BirthdayDate", a(c, "birthday") + "T00:00:00"),
						o("PostalAddress", t("StreetType", a(ad, "streetType")), t("StreetName", a(ad, "streetName")),
								t("ZipCode", a(ad, "zip")), t("Town", a(ad, "town")), t("StateProvince", a(ad, "province"))),
						o("Account", t("AccountId", a(c, "accountId")), t("StatusId", a(c, "status")), t("StatusName", a(c, "statusName")),
								t("TypeId", a(c, "accountType")), t("TypeName", a(c, "accountTypeName"))));
			}
			case "GetCustomerServices": {
				Element c = known(f, "Msisdn");
				boolean bond = false, bundle = false;
				for (Element b : held(c)) {
					bond = true;
					bundle |= a(bondType(a(b, "type")), "class").equals("1");
				}
				Element s = kid(c, "subscription");
				return t("HasPrepayBond", bond) + t("HasPrepayBondBundle", bundle)
						+ t("HasAutomaticTopUpSubscription", s != null && a(s, "status").equals("1"));
			}
			case "GetBalance": {
				Element c = known(f, "Msisdn");
				return t("Balance", m(dec(c, "balance"))) + t("ExpirationDate", a(c, "expires"));
			}
			case "GetMyLine": {
				Element line = kid(known(f, "Msisdn"), "line");
				if (line == null)
					return "<Line/>";
				return o("Line", opt("PUK", a(line, "puk")), opt("ICCID", a(line, "iccid")), opt("Brand", a(line, "brand")),
						opt("Model", a(line, "model")), opt("IMEI", a(line, "imei")));
			}
			case "GetAutomaticTopUpSubscription":
				return subscription(known(f, "Msisdn"));
			case "ValidateTopUp": {
				BigDecimal left = leftToday(known(f, "Msisdn"));
				String amount = v(f, "Amount");
				boolean ok = amount.isEmpty() ? left.signum() > 0
						: new BigDecimal(amount).signum() > 0 && new BigDecimal(amount).compareTo(left) <= 0;
				return t("IsValid", ok) + t("DailyLimit", left.toPlainString());
			}
			case "CreateTopUp": {
				Element c = known(f, "Msisdn");
				BigDecimal amount = new BigDecimal(need(f, "Amount"));
				if (amount.signum() <= 0 || amount.compareTo(leftToday(c)) > 0)
					throw new IllegalArgumentException("A top-up of " + amount + " is not allowed today");
				Element topUp = add(c, "topUp");
				topUp.setAttribute("id", String.valueOf(nextTransaction++));
				topUp.setAttribute("amount", m(amount));
				topUp.setAttribute("status", "pending");
				topUp.setAttribute("channel", "App");
				topUp.setAttribute("at", iso(LocalDateTime.now()));
				return t("BankTransactionId", a(topUp, "id")) + t("Amount", m(amount));
			}
			case "CompleteTopUp": {
				String id = need(f, "BankTransactionId");
				Element topUp = topUp(id);
				String code, text;
				if (topUp == null) {
					code = "444";
					text = "Unknown bank transaction";
				} else if (a(topUp, "status").equals("pending")) {
					Element c = (Element) topUp.getParentNode();
					topUp.setAttribute("status", "done");
					topUp.setAttribute("at", iso(LocalDateTime.now()));
					topUp.setAttribute("reference", v(f, "ExternalReference"));
					c.setAttribute("balance", m(dec(c, "balance").add(dec(topUp, "amount"))));
					code = "202";
					text = "Top-up completed";
				} else if (a(topUp, "status").equals("cancelled")) {
					code = "445";
					text = "Top-up was cancelled";
				} else {
					code = "409";
					text = "Top-up already completed";
				}
				return t("BankTransactionId", id) + o("CompleteTopUpResult", t("ResultCode", code), t("Description", text));
			}
			case "TerminateTopUp": {
				Element topUp = topUp(need(f, "BankTransactionId"));
				boolean ok = topUp != null && a(topUp, "status").equals("pending");
				if (ok)
					topUp.setAttribute("status", "cancelled");
				return t("TerminateTopUpResult", ok);
			}
			case "FindTopUps": {
				Element c = known(f, "Msisdn");
				LocalDate from = day(need(f, "StartsAt")), to = day(need(f, "EndsAt"));
				StringBuilder sb = new StringBuilder();
				for (Element u : newest(kids(c, "topUp")))
					if (done(u) && within(u, from, to))
						sb.append(o("TopUp", t("Date", a(u, "at")), t("Channel", a(u, "channel")), t("Amount", m(dec(u, "amount")))));
				return sb.toString();
			}
			case "GetDetourService": {
				String detour = a(known(f, "Msisdn"), "detour");
				return detour.isEmpty() ? "<MsisdnDetour/>" : t("MsisdnDetour", detour);
			}
			case "DetourService": {
				Element c = known(f, "Msisdn");
				boolean on = Boolean.parseBoolean(v(f, "Active"));
				String number = v(f, "MsisdnDetour");
				boolean ok = !on || !number.isEmpty();
				if (ok)
					c.setAttribute("detour", on ? number : "");
				return t("DetourServiceResult", ok);
			}
			case "GetRoamingService":
				return t("RoamingActive", Boolean.parseBoolean(a(known(f, "Msisdn"), "roaming")));
			case "RoamingService": {
				Element c = known(f, "Msisdn");
				String active = v(f, "Active");
				boolean ok = active.equals("true") || active.equals("false");
				if (ok)
					c.setAttribute("roaming", active);
				return t("RoamingServiceResult", ok);
			}
			case "GetCustomerMobileProfileDetour": {
				StringBuilder sb = new StringBuilder();
				for (Element p : kids(known(f, "Msisdn"), "profile"))
					sb.append(o("MobileProfileDetour", t("Active", a(p, "active")), t("Description", a(p, "description")),
							t("Key", a(p, "key")), t("Msisdn", a(p, "msisdn")), t("TimeOut", a(p, "timeout")),
							o("Service", t("Description", a(p, "serviceDescription")), t("Key", a(p, "serviceKey")), t("Value", a(p, "serviceValue")))));
				return sb.toString();
			}
			case "CustomerMobileProfileService":
				return t("CustomerMobileProfileServiceResult", saveProfiles(known(f, "Msisdn"), f.getOrDefault("MobileProfileDetourList", new ArrayList<>())));
			case "FindPrepayBondType":
				return bondTypes(need(f, "PrepayBondTypeClassId"), v(f, "CategoryId"), v(f, "ChannelTypeId"));
			case "GetTaxApplicationData": {
				known(f, "MSISDN");
				Element tax = tax(need(f, "AccountStatementConceptId"));
				if (tax == null)
					return "<TaxApplicationData/>";
				return o("TaxApplicationData", t("TaxTypeName", a(tax, "name")), t("TaxApplicationPercentValue", a(tax, "percent")));
			}
			case "CreatePrepayBondValidate": {
				String[] r = assess(known(f, "Msisdn"), bondType(need(f, "PrepayBondTypeId")));
				return t("IsOk", isOk(r[0])) + t("ResultCode", r[0]) + t("OperationType", r[1]) + opt("PrepayBondIdCancel", r[2]) + t("ChargePrepayBond", r[3]);
			}
			case "CreatePrepayBond":
				return createBond(known(f, "Msisdn"), bondType(need(f, "PrepayBondTypeId")),
						Boolean.parseBoolean(v(f, "CreatePrepayBondDeferred")), v(f, "PrepayBondIdCancel"));
			case "FindPrepayBondBundleList":
				return bondList(known(f, "Msisdn"));
			case "FindEventSummary": {
				Element c = known(f, "Msisdn");
				BigDecimal[] cost = zeros(SUMMARY.length);
				long[] units = new long[SUMMARY.length];
				for (Element e : events(c, day(need(f, "StartsAt")), day(need(f, "EndsAt")))) {
					int i = Arrays.asList(SUMMARY).indexOf(bucket(e));
					cost[i] = cost[i].add(dec(e, "cost"));
					units[i] += Long.parseLong(a(e, "units"));
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < SUMMARY.length; i++)
					sb.append(item(SUMMARY[i], null, cost, units, i));
				return sb.toString();
			}
			case "FindHistoricEventSummary": {
				Element c = known(f, "Msisdn");
				LocalDate from = day(need(f, "StartsAt")), to = day(need(f, "EndsAt"));
				StringBuilder sb = new StringBuilder();
				for (LocalDate month = from.withDayOfMonth(1); !month.isAfter(to); month = month.plusMonths(1)) {
					LocalDate last = month.plusMonths(1).minusDays(1);
					BigDecimal[] cost = zeros(KINDS.length);
					long[] units = new long[KINDS.length];
					for (Element e : events(c, month.isBefore(from) ? from : month, last.isAfter(to) ? to : last)) {
						int i = Arrays.asList(KINDS).indexOf(a(e, "type"));
						cost[i] = cost[i].add(dec(e, "cost"));
						units[i] += Long.parseLong(a(e, "units"));
					}
					sb.append(o("EventSummary", t("SummaryDate", iso(month.atStartOfDay())), item("GPRS", "GPRS", cost, units, 0),
							item("SMS", "SMS", cost, units, 1), item("Voice", "VOICE", cost, units, 2)));
				}
				return sb.toString();
			}
			case "FindConsumptionEvent": {
				Element c = known(f, "Msisdn");
				StringBuilder sb = new StringBuilder();
				for (Element e : events(c, day(need(f, "StartsAt")), day(need(f, "EndsAt"))))
					sb.append(o("ConsumptionEvent", t("CustomerNumber", a(c, "msisdn")), t("DestinationNumber", a(e, "dest")),
							t("Units", a(e, "units")), t("Description", describe(e)), t("RatePlan", a(c, "pricePlan")), t("Date", a(e, "at")),
							t("Cost", m(dec(e, "cost"))), t("Type", a(e, "type")), t("Roaming", Boolean.parseBoolean(a(e, "roaming")))));
				return sb.toString();
			}
			case "FindInvoicesList": {
				StringBuilder sb = new StringBuilder();
				for (Element inv : newest(kids(known(f, "Msisdn"), "invoice"))) {
					BigDecimal[] x = figures(inv);
					sb.append(o("Invoice", t("InvoiceId", a(inv, "id")), t("InvoiceDate", a(inv, "at")), t("InvoiceSubtotal", m(x[0])),
							t("InvoiceTaxes", m(x[1])), t("InvoiceRetentions", m(x[2])), t("InvoiceTotal", m(x[3])),
							t("DiscountAfterTotal", m(x[4])), t("AmountToPay", m(x[5]))));
				}
				return sb.toString();
			}
			case "GetInvoiceFile": {
				String id = need(f, "InvoiceId");
				for (Element c : kids(root, "customer"))
					for (Element inv : kids(c, "invoice"))
						if (a(inv, "id").equals(id))
							return o("InvoiceFile", t("FileName", id + ".pdf"), t("Content", Base64.getEncoder().encodeToString(invoicePdf(c, inv))));
				throw new IllegalArgumentException("Unknown invoice " + id);
			}
			case "FindMessagePush":
				return "";
			default:
				throw new IllegalArgumentException("Unknown operation " + op);
		}
	}

	private String subscription(Element c) {
		Element s = kid(c, "subscription");
		if (s == null)
			throw new IllegalArgumentException("No automatic top-up subscription for " + a(c, "msisdn"));
		String last = "";
		for (Element u : kids(c, "topUp"))
			if (done(u) && a(u, "channel").equals(a(s, "channel")) && a(u, "at").compareTo(last) > 0)
				last = a(u, "at");
		LocalDate today = LocalDate.now();
		String next = "";
		if (!a(s, "monthDay").isEmpty()) {
			int d = Integer.parseInt(a(s, "monthDay"));
			LocalDate n = today.withDayOfMonth(Math.min(d, today.lengthOfMonth()));
			if (!n.isAfter(today)) {
				LocalDate month = today.plusMonths(1).withDayOfMonth(1);
				n = month.withDayOfMonth(Math.min(d, month.lengthOfMonth()));
			}
			next = iso(n.atTime(8, 0));
		} else if (!a(s, "weekDay").isEmpty()) {
			next = iso(today.with(TemporalAdjusters.next(DayOfWeek.of(Integer.parseInt(a(s, "weekDay"))))).atTime(8, 0));
		}
		return o("AutomaticTopUpSubscription", t("Id", a(s, "id")), t("Amount", m(dec(s, "amount"))),
				t("AutomaticTopUpStatusId", a(s, "status")), t("PaymentMethodId", a(s, "paymentMethod")),
				t("PaymentMethodName", a(s, "paymentMethodName")), t("AutomaticTopUpTypeId", a(s, "type")),
				t("AutomaticTopUpTypeName", a(s, "typeName")), t("MonthlyRisk", m(dec(s, "monthlyRisk"))),
				opt("StartDate", a(s, "at")), opt("EndDate", a(s, "end")), opt("BalanceLimit", a(s, "balanceLimit")),
				opt("WeekDay", a(s, "weekDay")), opt("MonthDay", a(s, "monthDay")), opt("LastTopUpDate", last), opt("NextTopUpDate", next));
	}

	/** Whole euros the customer may still top up today: the daily limit minus today's completed top-ups. */
	private static BigDecimal leftToday(Element c) {
		BigDecimal left = dec(c, "dailyLimit");
		for (Element u : kids(c, "topUp"))
			if (done(u) && at(u).toLocalDate().equals(LocalDate.now()))
				left = left.subtract(dec(u, "amount"));
		return left.max(BigDecimal.ZERO).setScale(0, RoundingMode.FLOOR);
	}

	private Element topUp(String id) {
		for (Element c : kids(root, "customer"))
			for (Element u : kids(c, "topUp"))
				if (a(u, "id").equals(id))
					return u;
		return null;
	}

	private static boolean done(Element topUp) {
		return a(topUp, "status").isEmpty() || a(topUp, "status").equals("done");
	}

	/** Replaces the customer's profiles by key; false (and nothing changed) when one is malformed. */
	private static boolean saveProfiles(Element c, List<Element> list) {
		for (Element p : list) {
			Element service = kid(p, "Service");
			if (!PROFILE_KEYS.contains(sv(p, "Key")) || service == null || !sv(p, "TimeOut").matches("\\d+") || !sv(service, "Value").matches("-?\\d+"))
				return false;
		}
		for (Element p : list) {
			Element stored = null;
			for (Element q : kids(c, "profile"))
				if (a(q, "key").equals(sv(p, "Key")))
					stored = q;
			if (stored == null)
				stored = add(c, "profile");
			Element service = kid(p, "Service");
			stored.setAttribute("key", sv(p, "Key"));
			stored.setAttribute("active", String.valueOf(Boolean.parseBoolean(sv(p, "Active"))));
			stored.setAttribute("description", sv(p, "Description"));
			stored.setAttribute("msisdn", sv(p, "Msisdn"));
			stored.setAttribute("timeout", sv(p, "TimeOut"));
			stored.setAttribute("serviceDescription", sv(service, "Description"));
			stored.setAttribute("serviceKey", sv(service, "Key"));
			stored.setAttribute("serviceValue", sv(service, "Value"));
		}
		return true;
	}

	//endregion

	//region Bonds

	private String bondTypes(String wanted, String category, String channel) {
		Element cls = null;
		for (Element k : kids(root, "bondClass"))
			if (a(k, "id").equals(wanted) || a(k, "code").equalsIgnoreCase(wanted))
				cls = k;
		if (cls == null)
			throw new IllegalArgumentException("Unknown bond type class " + wanted);
		List<Element> types = new ArrayList<>();
		for (Element ty : kids(root, "bondType"))
			if (a(ty, "class").equals(a(cls, "id")) && Boolean.parseBoolean(a(ty, "active"))
					&& (category.isEmpty() || category.equals("-1") || a(ty, "category").equals(category))
					&& (channel.isEmpty() || channel.equals("-1") || Arrays.asList(a(ty, "channels").split(",")).contains(channel)))
				types.add(ty);
		types.sort(Comparator.comparingInt(ty -> Integer.parseInt(a(ty, "order"))));
		StringBuilder sb = new StringBuilder();
		for (Element ty : types) {
			StringBuilder parts = new StringBuilder();
			for (Element d : kids(ty, "detail"))
				parts.append(o("PrepayBondTypeDetail", t("UnitType", a(d, "unit")), t("Size", a(d, "size")), t("Name", a(d, "name")), t("Unlimited", a(d, "unlimited"))));
			for (Element r : kids(ty, "rateClass"))
				parts.append(o("PrepayBondTypeRateClass", t("Id", a(r, "id")), t("Name", a(r, "name"))));
			sb.append(o("PrepayBondType", t("Id", a(ty, "id")), t("Name", a(ty, "name")), t("Renewable", a(ty, "renewable")),
					opt("Description", a(ty, "description")), t("DaysPeriod", a(ty, "days")), t("Price", m(dec(ty, "price"))),
					t("RemoteId", a(ty, "remoteId")), t("Active", a(ty, "active")), t("CategoryId", a(ty, "category")),
					t("CategoryName", a(ty, "categoryName")), t("AccountStatementConceptId", a(ty, "concept")),
					t("PrepayBondTypeClass", a(cls, "code")), t("PrepayBondTypeClassName", a(cls, "name")), parts.toString(),
					t("OrderId", a(ty, "order")), opt("FirstRenewalCost", a(ty, "firstRenewal")), opt("SecondRenewalCost", a(ty, "secondRenewal"))));
		}
		return sb.toString();
	}

	/**
	 * {ResultCode, OperationType, PrepayBondIdCancel or "", ChargePrepayBond}. Codes 0 (new), 1 (replaces
	 * the current bond of the same class) and 5 (cheaper than the current one: deferred to its end) are
	 * ok; 2 account status, 3 balance below price plus tax, 4 unknown or inactive type, 9999 already held.
	 */
	private String[] assess(Element c, Element ty) {
		if (ty == null || !Boolean.parseBoolean(a(ty, "active")))
			return new String[] {"4", "IMMEDIATE", "", "NOTHING"};
		if (FORBIDDEN.contains(a(c, "status")))
			return new String[] {"2", "IMMEDIATE", "", "NOTHING"};
		Element current = null;
		for (Element b : held(c)) {
			if (a(b, "type").equals(a(ty, "id")))
				return new String[] {"9999", "IMMEDIATE", "", "NOTHING"};
			if (status(b).equals("1") && a(bondType(a(b, "type")), "class").equals(a(ty, "class")))
				current = b;
		}
		if (dec(c, "balance").compareTo(withTax(ty)) < 0)
			return new String[] {"3", "IMMEDIATE", "", "NOTHING"};
		if (current == null)
			return new String[] {"0", "IMMEDIATE", "", "NOTHING"};
		if (dec(ty, "price").compareTo(dec(bondType(a(current, "type")), "price")) < 0)
			return new String[] {"5", "DEFERRED", "", "NOTHING"};
		// The renewal cost that applies: FIRST while the current bond is in its first period, SECOND once renewed.
		String charge = periods(current) <= 1 ? (a(ty, "firstRenewal").isEmpty() ? "NOTHING" : "FIRST")
				: (a(ty, "secondRenewal").isEmpty() ? "NOTHING" : "SECOND");
		return new String[] {"1", "IMMEDIATE", a(current, "id"), charge};
	}

	private static boolean isOk(String code) {
		return code.equals("0") || code.equals("1") || code.equals("5");
	}

	/** Charges price plus tax, cancels PrepayBondIdCancel (6 when it is not a current bond) and adds the bond. */
	private String createBond(Element c, Element ty, boolean deferred, String cancel) {
		String[] r = assess(c, ty);
		if (!isOk(r[0]))
			return t("IsOk", false) + t("ResultCode", r[0]);
		Element old = null;
		LocalDateTime start = LocalDateTime.now();
		for (Element b : held(c)) {
			if (status(b).equals("1") && a(b, "id").equals(cancel))
				old = b;
			if (deferred && status(b).equals("1") && a(bondType(a(b, "type")), "class").equals(a(ty, "class")))
				start = expiration(b);
		}
		if (!cancel.isEmpty() && old == null)
			return t("IsOk", false) + t("ResultCode", "6");
		if (old != null) {
			old.setAttribute("status", "3");
			old.setAttribute("cancelled", iso(LocalDateTime.now()));
		}
		Element bond = add(c, "bond");
		bond.setAttribute("id", String.valueOf(nextBond++));
		bond.setAttribute("type", a(ty, "id"));
		bond.setAttribute("at", iso(start));
		bond.setAttribute("status", deferred ? "2" : "1");
		c.setAttribute("balance", m(dec(c, "balance").subtract(withTax(ty))));
		return t("IsOk", true) + t("ResultCode", "0") + t("PrepayBondId", a(bond, "id"));
	}

	private String bondList(Element c) {
		StringBuilder sb = new StringBuilder();
		for (Element b : held(c)) {
			Element ty = bondType(a(b, "type"));
			Element cls = null;
			for (Element k : kids(root, "bondClass"))
				if (a(k, "id").equals(a(ty, "class")))
					cls = k;
			StringBuilder details = new StringBuilder();
			for (Element d : kids(ty, "detail")) {
				String used = "0";
				for (Element u : kids(b, "used"))
					if (a(u, "unit").equals(a(d, "unit")))
						used = a(u, "units");
				details.append(o("PrepayBondBundleTypeList", t("UnitType", a(d, "unit")), t("ConsumedUnits", used), t("Size", a(d, "size")),
						t("Unlimited", a(d, "unlimited")), opt("UnlimitedMaxValueToShow", a(d, "maxShow")),
						opt("UnlimitedMonthlyRenewalValue", a(d, "monthlyRenewal"))));
			}
			sb.append(o("PrepayBondBundle", t("PrepayBondId", a(b, "id")), t("Description", a(ty, "name")), t("SingUpDate", a(b, "at")),
					t("ExpirationDate", iso(expiration(b))), t("PrepayBondTypeId", a(ty, "id")), t("PrepayBondStatusId", status(b)),
					t("PrepayBondStatusName", status(b).equals("1") ? "Activo" : "Pendiente"), t("PrepayBondTypeClassId", a(cls, "id")),
					t("PrepayBondTypeClassName", a(cls, "name")), t("Duration", a(ty, "days")), details.toString()));
		}
		return sb.toString();
	}

	/** Active (1) and pending (2) bonds, bundles (class 1) first, then by sign-up. */
	private List<Element> held(Element c) {
		List<Element> list = new ArrayList<>();
		for (Element b : kids(c, "bond"))
			if (status(b).equals("1") || status(b).equals("2"))
				list.add(b);
		list.sort(Comparator.comparing((Element b) -> a(bondType(a(b, "type")), "class")).thenComparing(b -> a(b, "at")));
		return list;
	}

	private static String status(Element bond) {
		return a(bond, "status").isEmpty() ? "1" : a(bond, "status");
	}

	/** Periods started so far: a renewable bond renews every DaysPeriod days, others have one. */
	private int periods(Element bond) {
		Element ty = bondType(a(bond, "type"));
		long elapsed = Math.max(0, ChronoUnit.DAYS.between(at(bond), LocalDateTime.now()));
		return Boolean.parseBoolean(a(ty, "renewable")) ? (int) (elapsed / Long.parseLong(a(ty, "days"))) + 1 : 1;
	}

	private LocalDateTime expiration(Element bond) {
		return at(bond).plusDays(periods(bond) * Long.parseLong(a(bondType(a(bond, "type")), "days")));
	}

	private Element bondType(String id) {
		for (Element ty : kids(root, "bondType"))
			if (a(ty, "id").equals(id))
				return ty;
		return null;
	}

	private Element tax(String concept) {
		for (Element tax : kids(root, "tax"))
			if (a(tax, "concept").equals(concept))
				return tax;
		return null;
	}

	private BigDecimal withTax(Element ty) {
		Element tax = tax(a(ty, "concept"));
		BigDecimal price = dec(ty, "price");
		BigDecimal percent = tax == null ? BigDecimal.ZERO : dec(tax, "percent");
		return price.add(price.multiply(percent).divide(BigDecimal.valueOf(100))).setScale(2, RoundingMode.HALF_UP);
	}

	//endregion

	//region Consumption and invoices

	private static List<Element> events(Element c, LocalDate from, LocalDate to) {
		List<Element> list = new ArrayList<>();
		for (Element e : newest(kids(c, "event")))
			if (within(e, from, to))
				list.add(e);
		return list;
	}

	private static boolean international(Element event) {
		return a(event, "dest").startsWith("00") || a(event, "dest").startsWith("+");
	}

	/** Which of the five FindEventSummary elements an event counts in. */
	private static String bucket(Element event) {
		if (Boolean.parseBoolean(a(event, "roaming")))
			return "Roaming";
		if (!a(event, "type").equals("VOICE"))
			return a(event, "type");
		return international(event) ? "InternationalVoice" : "NationalVoice";
	}

	private static String describe(Element event) {
		switch (bucket(event)) {
			case "GPRS": return "Conexion de datos";
			case "SMS": return international(event) ? "SMS internacional" : "SMS";
			case "InternationalVoice": return "Llamada internacional";
			case "NationalVoice": return "Llamada nacional";
			default: return "Llamada en itinerancia";
		}
	}

	/** One summary element; PercentConsumedUnits is its whole-percent share of the range's cost. */
	private static String item(String name, String type, BigDecimal[] cost, long[] units, int i) {
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal x : cost)
			total = total.add(x);
		int percent = total.signum() == 0 ? 0 : cost[i].multiply(BigDecimal.valueOf(100)).divide(total, 0, RoundingMode.HALF_UP).intValue();
		return o(name, type == null ? "" : t("Type", type), t("Cost", m(cost[i])), t("ConsumedUnits", units[i]), t("PercentConsumedUnits", percent));
	}

	/** {subtotal, taxes, retentions, total, discount, amount to pay}. */
	private static BigDecimal[] figures(Element inv) {
		BigDecimal subtotal = dec(inv, "subtotal");
		BigDecimal taxes = subtotal.multiply(dec(inv, "taxPercent")).divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP);
		BigDecimal total = subtotal.add(taxes).subtract(dec(inv, "retentions"));
		return new BigDecimal[] {subtotal, taxes, dec(inv, "retentions"), total, dec(inv, "discount"), total.subtract(dec(inv, "discount"))};
	}

	private static byte[] invoicePdf(Element c, Element inv) {
		BigDecimal[] x = figures(inv);
		List<String> lines = Arrays.asList("Factura " + a(inv, "id"), "Fecha: " + at(inv).format(DAY), "Cliente: " + a(c, "name"),
				"Linea: " + a(c, "msisdn"), "", "Base imponible: " + m(x[0]) + " EUR",
				"Impuestos (" + m(dec(inv, "taxPercent")) + "%): " + m(x[1]) + " EUR", "Retenciones: " + m(x[2]) + " EUR",
				"Total factura: " + m(x[3]) + " EUR", "Descuento: " + m(x[4]) + " EUR", "Importe a pagar: " + m(x[5]) + " EUR");
		return InvoicePdf.build(lines);
	}

	//endregion

	//region Seed, DOM and text helpers

	private static Element loadSeed() throws IOException {
		try (InputStream in = OperatorServer.class.getResourceAsStream("/operator/seed.xml")) {
			if (in == null)
				throw new IOException("/operator/seed.xml is not on the class path");
			Element root = builder().parse(in).getDocumentElement();
			LocalDate today = LocalDate.now();
			NodeList all = root.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if (e.hasAttribute("daysAgo")) {
					LocalTime time = e.hasAttribute("time") ? LocalTime.parse(a(e, "time")) : LocalTime.NOON;
					e.setAttribute("at", iso(today.minusDays(Long.parseLong(a(e, "daysAgo"))).atTime(time)));
				}
				if (e.hasAttribute("balanceDays"))
					e.setAttribute("expires", iso(today.plusDays(Long.parseLong(a(e, "balanceDays"))).atTime(23, 59, 59)));
			}
			return root;
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException("Unreadable seed: " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}

	private Element customer(String msisdn) {
		for (Element c : kids(root, "customer"))
			if (a(c, "msisdn").equals(msisdn))
				return c;
		return null;
	}

	private Element known(Map<String, List<Element>> f, String field) {
		Element c = customer(need(f, field));
		if (c == null)
			throw new IllegalArgumentException("Unknown msisdn " + v(f, field));
		return c;
	}

	/** Text of a request field, "" when absent or empty. */
	private static String v(Map<String, List<Element>> f, String name) {
		List<Element> list = f.get(name);
		return list == null ? "" : list.get(0).getTextContent().trim();
	}

	private static String need(Map<String, List<Element>> f, String name) {
		String value = v(f, name);
		if (value.isEmpty())
			throw new IllegalArgumentException(name + " is required");
		return value;
	}

	/** Text of a child element of a complex request value. */
	private static String sv(Element parent, String name) {
		Element child = kid(parent, name);
		return child == null ? "" : child.getTextContent().trim();
	}

	private static List<Element> kids(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(local(n))))
				list.add((Element) n);
		return list;
	}

	private static Element kid(Element parent, String name) {
		List<Element> list = kids(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element add(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(null, name));
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String a(Element e, String name) {
		return e == null ? "" : e.getAttribute(name);
	}

	private static BigDecimal dec(Element e, String name) {
		return a(e, name).isEmpty() ? BigDecimal.ZERO : new BigDecimal(a(e, name));
	}

	private static BigDecimal[] zeros(int n) {
		BigDecimal[] x = new BigDecimal[n];
		Arrays.fill(x, BigDecimal.ZERO);
		return x;
	}

	private static String m(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static LocalDateTime at(Element e) {
		return LocalDateTime.parse(a(e, "at"));
	}

	private static String iso(LocalDateTime time) {
		return time.format(ISO);
	}

	private static LocalDate day(String text) {
		try {
			return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + text);
		}
	}

	private static boolean within(Element e, LocalDate from, LocalDate to) {
		LocalDate d = at(e).toLocalDate();
		return !d.isBefore(from) && !d.isAfter(to);
	}

	private static List<Element> newest(List<Element> list) {
		list.sort(Comparator.comparing((Element e) -> a(e, "at")).reversed());
		return list;
	}

	private static String t(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	private static String o(String name, String... parts) {
		return "<" + name + ">" + String.join("", parts) + "</" + name + ">";
	}

	private static String opt(String name, String value) {
		return value.isEmpty() ? "" : t(name, value);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//endregion
}
