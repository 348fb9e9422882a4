/*
 * The functions of the tkbridge stand-in (see TKBridgeStandIn): one entry for each signature
 * <return code>_<name>_<parameter codes> that com.ralnoro.tk.TKConnection sends, each computed from
 * its arguments. Arrays arrive as Object[]; missing numbers are NaN. A function refuses arguments by
 * throwing, and the bridge answers with the message.
 */
package standin.tkbridge;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

final class TKFunctions {
	interface Fn {
		Object call(Object[] a);
	}

	interface Stat {
		double of(double[] x);
	}

	private static final double NaN = Double.NaN;
	private static final LocalDate EPOCH = LocalDate.of(1960, 1, 1);
	private static final String SCAN_DELIMITERS = " !$%&()*+,-./;<^|";
	private static final String PUNCTUATION = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
	private static final Map<String, Fn> TABLE = new HashMap<String, Fn>();
	private static final Map<String, Object> nameValues = new HashMap<String, Object>();
	private static final Set<String> readOnly = new HashSet<String>();
	private static int calls;

	private TKFunctions() {
	}

	static void check(String signature) {
		if (!TABLE.containsKey(signature))
			throw new IllegalArgumentException("Unknown function: " + signature);
	}

	static synchronized Object call(String signature, Object[] a) {
		calls++;
		return TABLE.get(signature).call(a);
	}

	static Object[] names() {
		Set<String> names = new TreeSet<String>();
		for (String signature : TABLE.keySet())
			names.add(signature.substring(2, signature.lastIndexOf('_')));
		return names.toArray();
	}

	private static void put(String signature, Fn fn) {
		TABLE.put(signature, fn);
	}

	// A function of the non-missing values of a list; fewer than min of them give missing.
	private static void stat(String name, int min, Stat stat) {
		put("d_" + name + "_D", a -> {
			double[] x = present(a[0]);
			return x.length < min ? NaN : stat.of(x);
		});
	}

	private static IllegalArgumentException refuse(String message) {
		return new IllegalArgumentException(message);
	}

	private static double num(Object o) {
		return ((Number) o).doubleValue();
	}

	private static int whole(Object o) {
		return ((Number) o).intValue();
	}

	private static String str(Object o) {
		return (String) o;
	}

	private static double[] nums(Object list) {
		Object[] items = (Object[]) list;
		double[] x = new double[items.length];
		for (int i = 0; i < x.length; i++)
			x[i] = num(items[i]);
		return x;
	}

	private static double[] present(Object list) {
		double[] x = nums(list);
		int n = 0;
		for (double v : x)
			if (!Double.isNaN(v))
				x[n++] = v;
		return Arrays.copyOf(x, n);
	}

	private static double[] sorted(double[] x) {
		double[] s = x.clone();
		Arrays.sort(s);
		return s;
	}

	private static double sum(double[] x) {
		double s = 0;
		for (double v : x)
			s += v;
		return s;
	}

	private static double mean(double[] x) {
		return sum(x) / x.length;
	}

	private static double css(double[] x) {
		double m = mean(x), s = 0;
		for (double v : x)
			s += (v - m) * (v - m);
		return s;
	}

	private static double uss(double[] x) {
		double s = 0;
		for (double v : x)
			s += v * v;
		return s;
	}

	private static double std(double[] x) {
		return Math.sqrt(css(x) / (x.length - 1));
	}

	// sum ((x - mean) / std)^p
	private static double moment(double[] x, int p) {
		double m = mean(x), sd = std(x), s = 0;
		for (double v : x)
			s += Math.pow((v - m) / sd, p);
		return s;
	}

	private static double[] nonzero(double[] x) {
		double[] y = new double[x.length];
		int n = 0;
		for (double v : x)
			if (v != 0)
				y[n++] = v;
		return Arrays.copyOf(y, n);
	}

	private static double geomean(double[] x) {
		double logs = 0;
		for (double v : x) {
			if (v < 0)
				throw refuse("geomean: negative value " + v);
			logs += Math.log(v);
		}
		return x.length == 0 ? NaN : Math.exp(logs / x.length);
	}

	private static double harmean(double[] x) {
		double s = 0;
		for (double v : x) {
			if (v == 0)
				return 0;
			s += 1 / v;
		}
		return x.length == 0 ? NaN : x.length / s;
	}

	// x(k) of the sorted values, with x(0) = x(1) and x(n+1) = x(n)
	private static double at(double[] s, double k) {
		return s[(int) Math.max(1, Math.min(s.length, k)) - 1];
	}

	private static double pctl(int method, double p, double[] x) {
		if (!(p >= 0 && p <= 100))
			throw refuse("pctl: percentage " + p + " is not between 0 and 100");
		if (x.length == 0)
			return NaN;
		double[] s = sorted(x);
		double np = (method == 4 ? s.length + 1 : s.length) * p / 100, j = Math.floor(np), g = np - j;
		switch (method) {
		case 1:
		case 4:
			return (1 - g) * at(s, j) + g * at(s, j + 1);
		case 2:
			return g == 0.5 ? at(s, j % 2 == 0 ? j : j + 1) : at(s, Math.floor(np + 0.5));
		case 3:
			return g == 0 ? at(s, j) : at(s, j + 1);
		default:
			return g == 0 ? (at(s, j) + at(s, j + 1)) / 2 : at(s, j + 1);
		}
	}

	private static double kth(Object k, Object list, boolean largest) {
		double[] s = sorted(present(list));
		int i = whole(k);
		if (i < 1)
			throw refuse("k must be at least 1");
		return i > s.length ? NaN : s[largest ? s.length - i : i - 1];
	}

	// 1-based position of the value ranked k, missing values ranking lowest
	private static double ordinal(Object k, Object list) {
		final double[] x = nums(list);
		Integer[] order = new Integer[x.length];
		for (int i = 0; i < x.length; i++)
			order[i] = i;
		Arrays.sort(order, Comparator.comparing((Integer p) -> !Double.isNaN(x[p])).thenComparing(p -> x[p]));
		int i = whole(k);
		if (i < 1 || i > x.length)
			throw refuse("ordinal: k " + i + " is out of range");
		return order[i - 1] + 1;
	}

	private static long gcd(long a, long b) {
		return b == 0 ? Math.abs(a) : gcd(b, a % b);
	}

	private static long gcdOrLcm(double[] x, boolean lcm) {
		long r = lcm ? 1 : 0;
		for (double v : x) {
			if (v != Math.rint(v))
				throw refuse("not a whole number: " + v);
			long l = (long) v;
			r = !lcm ? gcd(r, l) : r == 0 || l == 0 ? 0 : Math.abs(Math.multiplyExact(r / gcd(r, l), l));
		}
		return r;
	}

	private static long perm(int n, int r) {
		if (r < 0 || r > n)
			throw refuse("perm: invalid arguments " + n + ", " + r);
		long p = 1;
		for (int i = n - r + 1; i <= n; i++)
			p = Math.multiplyExact(p, i);
		return p;
	}

	private static long comb(int n, int r) {
		if (r < 0 || r > n)
			throw refuse("comb: invalid arguments " + n + ", " + r);
		long c = 1;
		for (int i = 1; i <= r; i++)
			c = Math.multiplyExact(c, n - r + i) / i;
		return c;
	}

	private static double fact(double n) {
		if (n < 0 || n != Math.rint(n))
			throw refuse("fact: not a nonnegative whole number: " + n);
		double f = 1;
		for (int i = 2; i <= n; i++)
			f *= i;
		return f;
	}

	private static double mod(double a, double b, boolean fuzz) {
		if (b == 0)
			return NaN;
		double r = a % b, tolerance = 1e-12 * Math.abs(b);
		return fuzz && (Math.abs(r) <= tolerance || Math.abs(b) - Math.abs(r) <= tolerance) ? 0 : r;
	}

	// nearest multiple of unit; halves away from zero, or to even; fuzz takes near-halves as halves
	private static double round(double x, double unit, boolean even, boolean fuzz) {
		if (unit <= 0)
			throw refuse("round: the unit must be positive");
		double q = Math.abs(x / unit), f = Math.floor(q), d = q - f;
		boolean half = fuzz ? Math.abs(d - 0.5) <= 1e-12 * q : d == 0.5;
		double n = Math.copySign(half ? (even && f % 2 == 0 ? f : f + 1) : d > 0.5 ? f + 1 : f, x);
		double inverse = 1 / unit;
		return inverse == Math.rint(inverse) ? n / inverse : n * unit;
	}

	private static double trunc(double x, int bytes) {
		if (bytes < 3 || bytes > 8)
			throw refuse("trunc: length " + bytes + " is not between 3 and 8");
		return Double.longBitsToDouble(Double.doubleToRawLongBits(x) & (-1L << (64 - 8 * bytes)));
	}

	private static String text(Object v) {
		double d = num(v);
		return v instanceof Integer || d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
	}

	// 0-based index of the kth item (from the end for negative k), or -1 where there is none
	private static int position(int k, int size) {
		int i = k < 0 ? size + k : k - 1;
		return k == 0 || i < 0 || i >= size ? -1 : i;
	}

	private static Object choose(int k, Object list) {
		Object[] items = (Object[]) list;
		int i = position(k, items.length);
		if (i < 0)
			throw refuse("choose: index " + k + " is out of range");
		return items[i];
	}

	private static int whichn(double v, Object list) {
		double[] x = nums(list);
		for (int i = 0; i < x.length; i++)
			if (x[i] == v)
				return i + 1;
		return 0;
	}

	private static int whichc(String v, Object list) {
		return Arrays.asList((Object[]) list).indexOf(v) + 1;
	}

	private static String trailing(String s) {
		return s.replaceAll(" +$", "");
	}

	private static String leading(String s) {
		return s.replaceAll("^ +", "");
	}

	private static String blanks(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}

	private static double length(String s, int blank) {
		int n = trailing(s).length();
		return n == 0 ? blank : n;
	}

	// whether c is a listed char or in a class of the modifiers; k turns the answer round
	private static boolean listed(char c, String chars, String modifiers) {
		boolean in = (modifiers.indexOf('i') >= 0 ? chars.toLowerCase(Locale.ROOT).indexOf(Character.toLowerCase(c)) : chars.indexOf(c)) >= 0
				|| modifiers.indexOf('a') >= 0 && Character.isLetter(c)
				|| modifiers.indexOf('d') >= 0 && Character.isDigit(c)
				|| modifiers.indexOf('s') >= 0 && Character.isWhitespace(c)
				|| modifiers.indexOf('p') >= 0 && PUNCTUATION.indexOf(c) >= 0
				|| modifiers.indexOf('l') >= 0 && Character.isLowerCase(c)
				|| modifiers.indexOf('u') >= 0 && Character.isUpperCase(c);
		return in != modifiers.indexOf('k') >= 0;
	}

	private static String compress(String s, String chars, String modifiers) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			if (!listed(c, chars, modifiers))
				b.append(c);
		return b.toString();
	}

	private static String scan(String s, int n, String delimiters, String modifiers) {
		List<String> words = new ArrayList<String>();
		boolean empty = modifiers.indexOf('m') >= 0;
		StringBuilder word = new StringBuilder();
		for (int i = 0; i <= s.length(); i++)
			if (i == s.length() || listed(s.charAt(i), delimiters, modifiers)) {
				if (empty || word.length() > 0)
					words.add(word.toString());
				word.setLength(0);
			} else
				word.append(s.charAt(i));
		int i = position(n, words.size());
		return i < 0 ? "" : words.get(i);
	}

	private static double indexw(String s, String word, String delimiters) {
		for (int i = word.isEmpty() ? -1 : s.indexOf(word); i >= 0; i = s.indexOf(word, i + 1)) {
			int end = i + word.length();
			if ((i == 0 || delimiters.indexOf(s.charAt(i - 1)) >= 0) && (end == s.length() || delimiters.indexOf(s.charAt(end)) >= 0))
				return i + 1;
		}
		return 0;
	}

	private static double indexc(String s, Object lists) {
		for (int i = 0; i < s.length(); i++)
			for (Object list : (Object[]) lists)
				if (str(list).indexOf(s.charAt(i)) >= 0)
					return i + 1;
		return 0;
	}

	private static String dequote(String s) {
		if (s.isEmpty() || s.charAt(0) != '\'' && s.charAt(0) != '"')
			return s;
		char q = s.charAt(0);
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < s.length() && (s.charAt(i) != q || ++i < s.length() && s.charAt(i) == q); i++)
			b.append(s.charAt(i));
		return b.toString();
	}

	private static String repeat(String s, double n) {
		if (n < 0)
			throw refuse("repeat: negative count " + n);
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < (int) n; i++)
			b.append(s);
		return b.toString();
	}

	private static String substr(String s, int pos, int length) {
		if (pos < 1 || length < 0 || pos - 1 + length > s.length())
			throw refuse("substr: position " + pos + " and length " + length + " do not fit \"" + s + "\"");
		return s.substring(pos - 1, pos - 1 + length);
	}

	private static String translate(String s, Object list) {
		Object[] pairs = (Object[]) list;
		if (pairs.length % 2 != 0)
			throw refuse("translate: the to and from lists must come in pairs");
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++)
			for (int p = 0; p < pairs.length; p += 2) {
				int k = str(pairs[p + 1]).indexOf(s.charAt(i));
				if (k >= 0) {
					b.setCharAt(i, k < str(pairs[p]).length() ? str(pairs[p]).charAt(k) : ' ');
					break;
				}
			}
		return b.toString();
	}

	private static String transtrn(String s, String target, String replacement) {
		if (target.isEmpty())
			throw refuse("the target must not be empty");
		return s.replace(target, replacement);
	}

	private static String collate(double start, double end) {
		if (start < 0 || end > Character.MAX_VALUE)
			throw refuse("collate: codes must be between 0 and " + (int) Character.MAX_VALUE);
		StringBuilder b = new StringBuilder();
		for (int c = (int) start; c <= (int) end; c++)
			b.append((char) c);
		return b.toString();
	}

	private static double datejul(double julian) {
		if (Double.isNaN(julian))
			return NaN;
		int year = (int) julian / 1000;
		if (julian < 100000)
			year += year >= 26 ? 1900 : 2000;
		return ChronoUnit.DAYS.between(EPOCH, LocalDate.ofYearDay(year, (int) julian % 1000));
	}

	private static Object[] frexp(double x) {
		if (x == 0 || Double.isNaN(x) || Double.isInfinite(x))
			return new Object[] {x, 0.0};
		int e = Math.getExponent(x) < Double.MIN_EXPONENT ? Math.getExponent(x * 0x1p54) - 53 : Math.getExponent(x) + 1;
		return new Object[] {Math.scalb(x, -e), (double) e};
	}

	private static Object[] modf(double x) {
		double whole = x < 0 ? Math.ceil(x) : Math.floor(x);
		return new Object[] {Double.isInfinite(x) ? Math.copySign(0.0, x) : x - whole, whole};
	}

	private static char typeOf(Object value) {
		return value instanceof Boolean ? 'b' : value instanceof Integer ? 'i' : value instanceof Double ? 'd' : 't';
	}

	private static Object nameGet(String name, char type) {
		Object value = nameValues.get(name);
		if (value == null)
			throw refuse("tkNameValueGet: no entry named " + name);
		if (typeOf(value) != type)
			throw refuse("tkNameValueGet: " + name + " is not of type " + type);
		return value;
	}

	private static Object nameSet(Object[] a) {
		if (readOnly.contains(str(a[0])))
			throw refuse("tkNameValueSet: " + a[0] + " is read-only");
		nameValues.put(str(a[0]), a[1]);
		if ((Boolean) a[2])
			readOnly.add(str(a[0]));
		return null;
	}

	static {
		for (char type : "bidt".toCharArray()) {
			put(type + "_tkNameValueGet_t", a -> nameGet(str(a[0]), type));
			put("v_tkNameValueSet_t" + type + "b", a -> nameSet(a));
		}
		put("b_tkNameExists_t", a -> nameValues.containsKey(str(a[0])));
		put("b_tkNameClear_t", a -> !readOnly.contains(str(a[0])) && nameValues.remove(str(a[0])) != null);

		// statistics
		put("d_n_D", a -> (double) present(a[0]).length);
		put("d_nmiss_D", a -> (double) (nums(a[0]).length - present(a[0]).length));
		stat("sum", 1, x -> sum(x));
		stat("mean", 1, x -> mean(x));
		stat("min", 1, x -> sorted(x)[0]);
		stat("max", 1, x -> sorted(x)[x.length - 1]);
		stat("range", 1, x -> sorted(x)[x.length - 1] - sorted(x)[0]);
		stat("median", 1, x -> pctl(5, 50, x));
		stat("css", 1, x -> css(x));
		stat("uss", 1, x -> uss(x));
		stat("var", 2, x -> css(x) / (x.length - 1));
		stat("std", 2, x -> std(x));
		stat("stderr", 2, x -> std(x) / Math.sqrt(x.length));
		stat("cv", 2, x -> mean(x) == 0 ? NaN : 100 * std(x) / mean(x));
		stat("rms", 1, x -> Math.sqrt(uss(x) / x.length));
		stat("skewness", 3, x -> {
			double n = x.length;
			return n / ((n - 1) * (n - 2)) * moment(x, 3);
		});
		stat("kurtosis", 4, x -> {
			double n = x.length;
			return n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * moment(x, 4) - 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3));
		});
		stat("geomean", 1, x -> geomean(x));
		stat("geomeanz", 1, x -> geomean(nonzero(x)));
		stat("harmean", 1, x -> harmean(x));
		stat("harmeanz", 1, x -> harmean(nonzero(x)));
		stat("mad", 1, x -> {
			double m = pctl(5, 50, x);
			double[] d = new double[x.length];
			for (int i = 0; i < x.length; i++)
				d[i] = Math.abs(x[i] - m);
			return pctl(5, 50, d);
		});
		stat("iqr", 1, x -> pctl(5, 75, x) - pctl(5, 25, x));
		for (int method = 0; method <= 5; method++) {
			final int m = method == 0 ? 5 : method;
			put("d_pctl" + (method == 0 ? "" : method) + "_dD", a -> pctl(m, num(a[0]), present(a[1])));
		}
		put("d_largest_dD", a -> kth(a[0], a[1], true));
		put("d_smallest_dD", a -> kth(a[0], a[1], false));
		put("d_ordinal_dD", a -> ordinal(a[0], a[1]));
		stat("coalesce", 1, x -> x[0]);
		put("t_coalescec_T", a -> {
			for (Object s : (Object[]) a[0])
				if (!str(s).trim().isEmpty())
					return s;
			return "";
		});

		// whole numbers and arithmetic
		put("i_sum_I", a -> (int) sum(nums(a[0])));
		stat("gcd", 1, x -> gcdOrLcm(x, false));
		stat("lcm", 1, x -> gcdOrLcm(x, true));
		put("i_gcd_I", a -> Math.toIntExact(gcdOrLcm(nums(a[0]), false)));
		put("i_lcm_I", a -> Math.toIntExact(gcdOrLcm(nums(a[0]), true)));
		put("d_fact_d", a -> fact(num(a[0])));
		put("i_comb_ii", a -> Math.toIntExact(comb(whole(a[0]), whole(a[1]))));
		put("i_perm_i", a -> Math.toIntExact(perm(whole(a[0]), whole(a[0]))));
		put("i_perm_ii", a -> Math.toIntExact(perm(whole(a[0]), whole(a[1]))));
		put("d_mod_dd", a -> mod(num(a[0]), num(a[1]), true));
		put("d_modz_dd", a -> mod(num(a[0]), num(a[1]), false));
		put("d_divide_dd", a -> num(a[1]) == 0 ? NaN : num(a[0]) / num(a[1]));
		for (String name : new String[] {"round", "rounde", "roundz"}) {
			final boolean even = !name.equals("round"), fuzz = !name.equals("roundz");
			put("d_" + name + "_d", a -> round(num(a[0]), 1, even, fuzz));
			put("d_" + name + "_dd", a -> round(num(a[0]), num(a[1]), even, fuzz));
		}
		Fn trunc = a -> trunc(num(a[0]), whole(a[1]));
		put("d_trunc_dd", trunc);
		put("d_trunc_di", trunc);
		put("d_missing_d", a -> Double.isNaN(num(a[0])) ? 1.0 : 0.0);
		put("d_missing_t", a -> str(a[0]).trim().isEmpty() ? 1.0 : 0.0);

		// characters
		put("t_compbl_t", a -> str(a[0]).replaceAll(" {2,}", " "));
		put("t_compress_t", a -> compress(str(a[0]), " ", ""));
		put("t_compress_tt", a -> compress(str(a[0]), str(a[1]), ""));
		put("t_compress_ttt", a -> compress(str(a[0]), str(a[1]), str(a[2])));
		put("t_dequote_t", a -> dequote(str(a[0])));
		put("t_quote_t", a -> '"' + str(a[0]).replace("\"", "\"\"") + '"');
		put("d_index_tt", a -> (double) (str(a[0]).indexOf(str(a[1])) + 1));
		put("d_indexc_tT", a -> indexc(str(a[0]), a[1]));
		put("d_indexw_tt", a -> indexw(str(a[0]), str(a[1]), " "));
		put("d_indexw_ttt", a -> indexw(str(a[0]), str(a[1]), str(a[2])));
		put("t_left_t", a -> {
			String t = leading(str(a[0]));
			return t + blanks(str(a[0]).length() - t.length());
		});
		put("t_right_t", a -> {
			String t = trailing(str(a[0]));
			return blanks(str(a[0]).length() - t.length()) + t;
		});
		for (char type : "di".toCharArray()) {
			put(type + "_length_t", a -> length(str(a[0]), 1));
			put(type + "_lengthn_t", a -> length(str(a[0]), 0));
			put(type + "_lengthc_t", a -> str(a[0]).length());
			put("t_substr_t" + type, a -> substr(str(a[0]), whole(a[1]), str(a[0]).length() - whole(a[1]) + 1));
			put("t_substr_t" + type + type, a -> substr(str(a[0]), whole(a[1]), whole(a[2])));
			put("t_scan_t" + type, a -> scan(str(a[0]), whole(a[1]), SCAN_DELIMITERS, ""));
			put("t_scan_t" + type + "t", a -> scan(str(a[0]), whole(a[1]), str(a[2]), ""));
			put("t_scan_t" + type + "tt", a -> scan(str(a[0]), whole(a[1]), str(a[2]), str(a[3])));
		}
		put("t_lowcase_t", a -> str(a[0]).toLowerCase(Locale.ROOT));
		put("t_upcase_t", a -> str(a[0]).toUpperCase(Locale.ROOT));
		put("t_repeat_td", a -> repeat(str(a[0]), num(a[1])));
		put("t_reverse_t", a -> new StringBuilder(str(a[0])).reverse().toString());
		put("t_strip_t", a -> leading(trailing(str(a[0]))));
		put("t_trim_t", a -> {
			String t = trailing(str(a[0]));
			return t.isEmpty() ? " " : t;
		});
		put("t_trimn_t", a -> trailing(str(a[0])));
		put("t_translate_tT", a -> translate(str(a[0]), a[1]));
		put("t_transtrn_ttt", a -> transtrn(str(a[0]), str(a[1]), str(a[2])));
		put("t_tranwrd_ttt", a -> transtrn(str(a[0]), str(a[1]), str(a[2]).isEmpty() ? " " : str(a[2])));
		put("d_rank_t", a -> {
			if (str(a[0]).isEmpty())
				throw refuse("rank: empty string");
			return (double) str(a[0]).charAt(0);
		});
		put("t_collate_dd", a -> collate(num(a[0]), num(a[1])));
		put("t_collatel_dd", a -> collate(num(a[0]), num(a[0]) + num(a[1]) - 1));
		put("s_verify_sS", a -> (short) (Arrays.asList((Object[]) a[1]).contains(a[0]) ? 0 : 1));
		put("i_whichc_tT", a -> whichc(str(a[0]), a[1]));
		put("d_whichc_dT", a -> (double) whichc(text(a[0]), a[1]));
		put("i_whichn_dD", a -> whichn(num(a[0]), a[1]));
		put("d_whichn_tD", a -> (double) whichn(Double.parseDouble(str(a[0]).trim()), a[1]));
		put("t_choosec_iT", a -> choose(whole(a[0]), a[1]));
		Fn choosen = a -> text(choose(whole(a[0]), a[1]));
		put("t_choosen_iI", choosen);
		put("t_choosen_iD", choosen);

		// dates
		put("d_date_v", a -> (double) ChronoUnit.DAYS.between(EPOCH, LocalDate.now()));
		put("d_datetime_v", a -> ChronoUnit.MILLIS.between(EPOCH.atStartOfDay(), LocalDateTime.now()) / 1000.0);
		put("d_datejul_d", a -> datejul(num(a[0])));
		put("d_datepart_d", a -> Math.floor(num(a[0]) / 86400));

		// math
		put("i_tkabs_i", a -> Math.abs(whole(a[0])));
		put("D_tkfrexp_d", a -> frexp(num(a[0])));
		put("D_tkmodf_d", a -> modf(num(a[0])));
		put("d_tkldexp_di", a -> Math.scalb(num(a[0]), whole(a[1])));
		math("tkabs", Math::abs);
		math("tksin", Math::sin);
		math("tksinh", Math::sinh);
		math("tkasin", Math::asin);
		math("tkcos", Math::cos);
		math("tkcosh", Math::cosh);
		math("tkacos", Math::acos);
		math("tktan", Math::tan);
		math("tktanh", Math::tanh);
		math("tkatan", Math::atan);
		math("tkexp", Math::exp);
		math("tklog", Math::log);
		math("tklog2", x -> Math.log(x) / Math.log(2));
		math("tklog10", Math::log10);
		math("tksqrt", Math::sqrt);
		math("tkceil", Math::ceil);
		math("tkfloor", Math::floor);
		math("atan2", Math::atan2);
		math("tkatan2", Math::atan2);
		math("tkpow", Math::pow);
		math("tkfmod", (x, y) -> x % y);

		// the process
		put("t_env_t", a -> {
			String value = System.getenv(str(a[0]));
			return value == null ? "" : value;
		});
		put("i_utf8_t", a -> str(a[0]).getBytes(StandardCharsets.UTF_8).length);
		put("i_foo_v", a -> calls - 1);
	}

	private static void math(String name, DoubleUnaryOperator f) {
		put("d_" + name + "_d", a -> f.applyAsDouble(num(a[0])));
	}

	private static void math(String name, DoubleBinaryOperator f) {
		put("d_" + name + "_dd", a -> f.applyAsDouble(num(a[0]), num(a[1])));
	}
}
