/*
 * Calls the functions of TKConnection through one local bridge that all tests share and check
 * their results. startBridge puts stubs/bin and a temporary folder holding an empty tkext.so on
 * the TK path. It passes TK_SETTING at start, which environmentAndUtf8 reads back. Tests run on
 * the same connection and name table, so names set in one test stay visible to the others.
 */
package com.ralnoro.tk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The functions of TKConnection, on one local bridge started with a setting, as a caller runs them.
 */
public class TKConnectionTest {
	private static final double NaN = Double.NaN;

	@ClassRule
	public static TemporaryFolder extensions = new TemporaryFolder();

	@ClassRule
	public static Timeout timeout = Timeout.seconds(120);

	private static String path;

	private static TKConnection tk;

	@BeforeClass
	public static void startBridge() throws IOException {
		// An empty file is enough for loadFunctions("tkext") to find the extension on the path.
		extensions.newFile("tkext.so");
		path = TKBridgeTest.BIN + File.pathSeparator + extensions.getRoot();
		TKBridge.setPath(path);
		TKBridge.getInstance().start(Collections.singletonMap("TK_SETTING", "from start"));
		tk = new TKConnection(TKBridge.getInstance());
	}

	@AfterClass
	public static void stopBridge() {
		tk.disconnect();
		TKBridge.getInstance().stop();
	}

	@Test
	public void functionListExtensionsAndReconnect() {
		assertTrue(Arrays.asList(tk.getFunctionList()).containsAll(Arrays.asList("mean", "scan", "tkNameValueGet", "tkfrexp")));
		tk.loadFunctions("tkext");
		int calls = tk.foo();
		tk.disconnect();
		// The count lives in the bridge process, so a reconnect continues it rather than
		// restarting at 0.
		assertEquals(calls + 1, tk.foo());
	}

	@Test
	public void bridgeRefusals() {
		TKSocketException unknown = assertThrows(TKSocketException.class, () -> tk.processFunction("nosuch", "d", null));
		// The bridge names the function from return type, name and a v suffix, the same form as
		// i_foo_v.
		assertEquals("Unknown function: d_nosuch_v", unknown.getCause().getMessage());
		TKException load = assertThrows(TKException.class, () -> tk.loadFunctions("noext"));
		// A missing extension is a plain TKException, not a connection failure.
		assertFalse(load instanceof TKSocketException);
		assertTrue(load.getMessage().contains("noext"));
		tk.tkNameValueSet("constant", 1, true);
		TKSocketException readOnly = assertThrows(TKSocketException.class, () -> tk.tkNameValueSet("constant", 2, false));
		assertTrue(readOnly.getCause().getMessage().contains("read-only"));
		// The failed overwrite left the read-only value at 1.
		assertEquals(1, tk.tkNameIntegerValueGet("constant"));
	}

	@Test
	public void nameTable() {
		tk.tkNameValueSet("flag", true, false);
		tk.tkNameValueSet("count", 42, false);
		tk.tkNameValueSet("ratio", Double.valueOf(0.25), false);
		tk.tkNameValueSet("label", "fixed", true);
		assertTrue(tk.tkNameBooleanValueGet("flag"));
		assertEquals(42, tk.tkNameIntegerValueGet("count"));
		assertEquals(0.25, tk.tkNameDoubleValueGet("ratio"), 0);
		assertEquals("fixed", tk.tkNameStringValueGet("label"));
		assertTrue(tk.tkNameExists("count"));
		assertTrue(tk.tkNameClear("count"));
		assertFalse(tk.tkNameExists("count"));
		assertFalse(tk.tkNameClear("count"));
		// A read-only name cannot be cleared and stays in the table.
		assertFalse(tk.tkNameClear("label"));
		assertTrue(tk.tkNameExists("label"));
	}

	@Test
	public void numericAndStatisticalFunctions() {
		// The NaN counts as missing and is skipped, so the statistics work on 1, 2, 3, 4.
		double[] x = {4, 1, 3, 2, NaN};
		assertEquals(4, tk.n(x), 0);
		assertEquals(1, tk.nmiss(x), 0);
		assertEquals(10, tk.sum(x), 0);
		assertEquals(6, tk.sum(new int[] {1, 2, 3}));
		// 10 / 4 = 2.5.
		assertEquals(2.5, tk.mean(x), 0);
		assertEquals(2.5, tk.median(x), 0);
		assertEquals(3, tk.range(x), 0);
		// Squared deviations from 2.5 are 2.25, 0.25, 0.25 and 2.25, which sum to 5; divided by n
		// - 1 = 3 this gives 5/3.
		assertEquals(5.0 / 3, tk.var(x), 1e-12);
		// Mean 2, standard deviation sqrt(2) ≈ 1.4142, so cv = 1.4142 / 2 * 100 ≈ 70.71.
		assertEquals(70.71067811865476, tk.cv(new double[] {1, 3}), 1e-12);
		assertEquals(-1.2, tk.kurtosis(x), 1e-12);
		assertEquals(NaN, tk.skewness(new double[] {1, 2}), 0);
		assertEquals(1.2, tk.pctl1(30, x), 1e-12);
		assertEquals(2, tk.pctl2(62.5, x), 0);
		assertEquals(2, tk.pctl3(30, x), 0);
		assertEquals(1.5, tk.pctl4(30, x), 1e-12);
		assertEquals(2, tk.pctl(30, x), 0);
		assertEquals(2, tk.iqr(x), 0);
		assertEquals(1, tk.mad(x), 0);
		assertEquals(4, tk.largest(1, x), 0);
		assertEquals(2, tk.smallest(2, x), 0);
		assertEquals(5, tk.ordinal(1, x), 0);
		// geomean gives 0 once a zero is among the values; geomeanz gives 2 for the same input.
		assertEquals(0, tk.geomean(new double[] {0, 1, 4}), 0);
		assertEquals(2, tk.geomeanz(new double[] {0, 1, 4}), 1e-12);
		// 2 / (1/1 + 1/4) = 2 / 1.25 = 1.6.
		assertEquals(1.6, tk.harmean(new double[] {1, 4}), 1e-12);
		assertEquals(3, tk.coalesce(new double[] {NaN, 3}), 0);
		assertEquals("b", tk.coalescec(new String[] {" ", "b"}));
		assertEquals(6, tk.gcd(new double[] {12, 18}), 0);
		assertEquals(12, tk.lcm(new int[] {4, 6}));
		assertEquals(120, tk.fact(5), 0);
		assertEquals(10, tk.comb(5, 2));
		assertEquals(20, tk.perm(5, 2));
		// In binary, 0.3 % 0.1 is just under 0.1; mod returns 0 where modz keeps the raw
		// remainder.
		assertEquals(0, tk.mod(0.3, 0.1), 0);
		assertEquals(0.1, tk.modz(0.3, 0.1), 1e-12);
		assertEquals(-1, tk.mod(-7, 3), 0);
		assertEquals(NaN, tk.divide(1, 0), 0);
		// round takes -2.5 away from zero to -3, while rounde takes 2.5 to the even 2.
		assertEquals(-3, tk.round(-2.5), 0);
		assertEquals(2, tk.rounde(2.5), 0);
		assertEquals(1.01, tk.round(1.005, 0.01), 0);
		// round gives 1.01 but roundz 1.0, since 1.005 is stored slightly below 1.005.
		assertEquals(1.0, tk.roundz(1.005, 0.01), 0);
		// Cut to 3 bytes, 0.1 keeps fewer mantissa bits and reads back as this value.
		assertEquals(0.0999908447265625, tk.trunc(0.1, 3), 0);
		assertEquals(1, tk.missing(NaN), 0);
		assertEquals(1, tk.missing(" "), 0);
	}

	@Test
	public void characterFunctions() {
		assertEquals("a b c", tk.compbl("a  b   c"));
		assertEquals("ab", tk.compress(" a b "));
		assertEquals("abc", tk.compress("a-b.c", "-."));
		assertEquals("12", tk.compress("A1b2", "", "kd"));
		assertEquals("bc", tk.compress("Abc", "a", "i"));
		// The doubled quote becomes one quote, and text after the closing quote is dropped.
		assertEquals("it's", tk.dequote("'it''s' x"));
		assertEquals("\"a\"\"b\"", tk.quote("a\"b"));
		assertEquals(3, tk.index("hello", "ll"), 0);
		assertEquals(2, tk.indexc("abc", new String[] {"xc", "b"}), 0);
		// Positions are 1-based, and the word "then" is matched as a whole word at 5.
		assertEquals(5, tk.indexw("the then", "then"), 0);
		assertEquals(3, tk.indexw("a,b", "b", ","), 0);
		assertEquals("ab  ", tk.left("  ab"));
		assertEquals("  ab", tk.right("ab  "));
		assertEquals(2, tk.length("ab  "));
		// length_d gives 1 for an all-blank string, lengthn 0, and lengthc keeps trailing blanks.
		assertEquals(1, tk.length_d("   "), 0);
		assertEquals(0, tk.lengthn("   "));
		assertEquals(4, tk.lengthc("ab  "));
		assertEquals("abc", tk.lowcase("aBC"));
		assertEquals("ababab", tk.repeat("ab", 2));
		assertEquals("cba", tk.reverse("abc"));
		assertEquals("c", tk.scan("a b,c", -1));
		// The m modifier keeps the empty word between the two adjacent commas.
		assertEquals("", tk.scan("a,,b", 2.0, ",", "m"));
		assertEquals("b", tk.scan("a1b2c", 2, "", "d"));
		assertEquals("a", tk.strip("  a  "));
		// trim leaves one blank, trimn leaves none.
		assertEquals(" ", tk.trim("   "));
		assertEquals("", tk.trimn("   "));
		assertEquals("ell", tk.substr("hello", 2, 3));
		assertEquals("lo", tk.substr("hello", 4.0));
		// Pairs map the characters of "ab" to those of "x": a becomes x and b a blank.
		assertEquals("x c", tk.translate("abc", new String[] {"x", "ab"}));
		assertEquals("ab", tk.transtrn("aXbX", "X", ""));
		// tranwrd replaces with an empty string by a single blank, while transtrn removes the
		// text.
		assertEquals("a b", tk.tranwrd("aXb", "X", ""));
		assertEquals(65, tk.rank("A"), 0);
		assertEquals("ABC", tk.collate(65, 67));
		assertEquals("abc", tk.collatel(97, 3));
		assertEquals(0, tk.verify((short) 'a', new short[] {'b', 'a'}));
		assertEquals(2, tk.whichc("b", new String[] {"a", "b"}));
		assertEquals(2, tk.whichc(2, new String[] {"1", "2"}), 0);
		assertEquals(2, tk.whichn("3", new double[] {1, 3}), 0);
		// A negative index counts from the end.
		assertEquals("b", tk.choosec(-1, new String[] {"a", "b"}));
		assertEquals("7", tk.choosen(2, new int[] {5, 7}));
		assertEquals("2.5", tk.choosen(1, new double[] {2.5}));
	}

	@Test
	public void dateFunctions() {
		LocalDate epoch = LocalDate.of(1960, 1, 1);
		assertEquals(ChronoUnit.DAYS.between(epoch, LocalDate.now()), tk.date(), 1);
		assertEquals(ChronoUnit.SECONDS.between(epoch.atStartOfDay(), LocalDateTime.now()), tk.datetime(), 5);
		assertEquals(tk.date(), tk.datepart(tk.datetime()), 1);
		// 2024060 is year 2024, day 60: 23376 days to 2024-01-01, plus 59.
		assertEquals(23435, tk.datejul(2024060), 0);
		// Year 25 lands in 2025 (23742 days) and year 26 in 1926, 12418 days before the epoch.
		assertEquals(23742, tk.datejul(25001), 0);
		assertEquals(-12418, tk.datejul(26001), 0);
		assertEquals(3, tk.datepart(3 * 86400 + 5), 0);
	}

	@Test
	public void mathFunctions() {
		// 8 = 0.5 * 2^4; tkmodf returns the fraction first, then the integer part, both with the
		// sign.
		assertArrayEquals(new double[] {0.5, 4}, tk.tkfrexp(8), 0);
		assertArrayEquals(new double[] {-0.75, -2}, tk.tkmodf(-2.75), 0);
		// 0.75 * 2^3 = 6.
		assertEquals(6, tk.tkldexp(0.75, 3), 0);
		// The remainder takes the sign of the dividend.
		assertEquals(-1, tk.tkfmod(-7, 3), 0);
		assertEquals(1024, tk.tkpow(2, 10), 0);
		assertEquals(3, tk.tklog2(8), 1e-12);
		assertEquals(3, tk.tklog10(1000), 1e-12);
		assertEquals(1, tk.tklog(Math.E), 1e-12);
		assertEquals(Math.E, tk.tkexp(1), 1e-12);
		assertEquals(4, tk.tksqrt(16), 0);
		assertEquals(Math.PI / 4, tk.tkatan2(1, 1), 1e-12);
		assertEquals(Math.PI / 4, tk.atan2(1, 1), 1e-12);
		assertEquals(Math.PI / 4, tk.tkatan(1), 1e-12);
		assertEquals(Math.PI / 2, tk.tkasin(1), 1e-12);
		assertEquals(0, tk.tkacos(1), 1e-12);
		assertEquals(1, tk.tksin(Math.PI / 2), 1e-12);
		assertEquals(-1, tk.tkcos(Math.PI), 1e-12);
		assertEquals(1, tk.tktan(Math.PI / 4), 1e-12);
		assertEquals(Math.sinh(1), tk.tksinh(1), 1e-12);
		assertEquals(Math.cosh(1), tk.tkcosh(1), 1e-12);
		assertEquals(Math.tanh(1), tk.tktanh(1), 1e-12);
		assertEquals(2, tk.tkceil(1.2), 0);
		assertEquals(-2, tk.tkfloor(-1.2), 0);
		assertEquals(3, tk.tkabs(-3));
		assertEquals(2.5, tk.tkabs(-2.5), 0);
	}

	@Test
	public void environmentAndUtf8() {
		assertEquals("from start", tk.env("TK_SETTING"));
		assertEquals(path, tk.env("TKPATH"));
		assertEquals("", tk.env("TK_NOT_SET"));
		// é takes 2 bytes in UTF-8; ASCII letters take one each.
		assertEquals(2, tk.utf8("\u00e9"));
		assertEquals(3, tk.utf8("abc"));
	}
}
