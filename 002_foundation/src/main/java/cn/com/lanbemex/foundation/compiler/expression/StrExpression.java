package cn.com.lanbemex.foundation.compiler.expression;

import java.util.HashMap;

/**
 * 字符串表达式计算引擎:数字、'字符串'、true/false、括号,运算符 ^ * / % + -,
 * 比较 = == != <> > < >= <=,逻辑 not and or(! && ||),单目函数 sin cos tan exp ln log sqrt dao x2 x3 n.
 * 数值运算交给DOperator/SOperator的实现;数值相等比较允许offset的误差.
 */
public class StrExpression {
	private static HashMap dOperators = new HashMap();
	private static HashMap sOperators = new HashMap();
	static {
		dOperators.put("+", new DAdd());
		dOperators.put("-", new DDec());
		dOperators.put("*", new DMul());
		dOperators.put("/", new DDiv());
		dOperators.put("%", new DMod());
		dOperators.put("^", new DPow());
		sOperators.put("sin", new SSin());
		sOperators.put("cos", new SCos());
		sOperators.put("tan", new STan());
		sOperators.put("exp", new SExp());
		sOperators.put("ln", new SLn());
		sOperators.put("log", new SLog());
		sOperators.put("sqrt", new SSqrt());
		sOperators.put("dao", new SDao());
		sOperators.put("x2", new SX2());
		sOperators.put("x3", new SX3());
		sOperators.put("n", new SN());
	}

	private double offset;
	/**
	 * Parse state lives in the instance, so one instance must not evaluate two expressions at
	 * once.
	 */
	private String s;
	private int pos;

	public StrExpression() {
	}

	public StrExpression(double offset) {
		this.offset = offset;
	}

	public Object getValue(String str) throws DataInvalidException {
		s = str;
		pos = 0;
		Object v = or();
		skip();
		// Text left after a full expression is rejected, for example a second comparison in a < b
		// < c.
		if (pos < s.length())
			throw error();
		return v;
	}

	private Object or() throws DataInvalidException {
		Object v = and();
		while (word("or") || sym("||"))
			v = Boolean.valueOf(bool(and()) | bool(v));
		return v;
	}

	private Object and() throws DataInvalidException {
		Object v = not();
		while (word("and") || sym("&&"))
			v = Boolean.valueOf(bool(not()) & bool(v));
		return v;
	}

	private Object not() throws DataInvalidException {
		skip();
		// A "!" that starts "!=" is left for compare.
		if (word("not") || (!s.startsWith("!=", pos) && sym("!")))
			return Boolean.valueOf(!bool(not()));
		return compare();
	}

	private Object compare() throws DataInvalidException {
		Object l = add();
		// Two-character operators are tried first, so ">=" is not read as ">" followed by "=".
		String[] ops = { ">=", "<=", "<>", "!=", "==", "=", ">", "<" };
		for (int i = 0; i < ops.length; i++) {
			if (sym(ops[i])) {
				Object r = add();
				int c;
				boolean eq;
				// Numbers count as equal within offset: with offset 0.01, 1.005 = 1 is true.
				if (l instanceof Double && r instanceof Double) {
					double d = ((Double) l).doubleValue() - ((Double) r).doubleValue();
					eq = Math.abs(d) <= offset;
					c = eq ? 0 : (d > 0 ? 1 : -1);
				} else {
					// Mixed or non-numeric operands compare as text. For example, 10 > '9' is
					// false, because "10.0" sorts before "9".
					c = String.valueOf(l).compareTo(String.valueOf(r));
					eq = c == 0;
				}
				String op = ops[i];
				boolean b = op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0
						: op.equals("<") ? c < 0 : op.startsWith("=") ? eq : !eq;
				return Boolean.valueOf(b);
			}
		}
		return l;
	}

	private Object add() throws DataInvalidException {
		Object v = mul();
		while (true) {
			if (sym("+")) {
				Object r = mul();
				// "+" concatenates when either side is not a number: 'a' + 1 gives "a1.0".
				v = (v instanceof Double && r instanceof Double) ? calc("+", v, r) : String.valueOf(v) + r;
			} else if (sym("-"))
				v = calc("-", v, mul());
			else
				return v;
		}
	}

	private Object mul() throws DataInvalidException {
		Object v = unary();
		while (true) {
			if (sym("*"))
				v = calc("*", v, unary());
			else if (sym("/"))
				v = calc("/", v, unary());
			else if (sym("%"))
				v = calc("%", v, unary());
			else
				return v;
		}
	}

	private Object unary() throws DataInvalidException {
		if (sym("-"))
			return calc("-", new Double(0), unary());
		if (sym("+"))
			return unary();
		Object v = primary();
		// "^" is right-associative because the right side is parsed by unary: 2^3^2 = 2^9 = 512.
		if (sym("^"))
			return calc("^", v, unary());
		return v;
	}

	private Object primary() throws DataInvalidException {
		skip();
		if (pos >= s.length())
			throw error();
		char c = s.charAt(pos);
		if (sym("(")) {
			Object v = or();
			if (!sym(")"))
				throw error();
			return v;
		}
		if (c == '\'' || c == '"') {
			// Quotes have no escape; the string ends at the next quote of the same kind.
			int end = s.indexOf(c, pos + 1);
			if (end < 0)
				throw error();
			String v = s.substring(pos + 1, end);
			pos = end + 1;
			return v;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
				pos++;
			try {
				// Only digits and dots are read, so exponent notation is not accepted and "1.2.3"
				// is a format error.
				return Double.valueOf(s.substring(start, pos));
			} catch (NumberFormatException e) {
				throw error();
			}
		}
		while (pos < s.length() && Character.isLetterOrDigit(s.charAt(pos)))
			pos++;
		String name = s.substring(start, pos).toLowerCase();
		if (name.equals("true") || name.equals("false"))
			return Boolean.valueOf(name);
		SOperator op = (SOperator) sOperators.get(name);
		// A name other than true or false must be a known function followed by "(".
		if (op == null || !sym("("))
			throw error();
		Object v = or();
		if (!sym(")"))
			throw error();
		return op.calculate(v);
	}

	private Object calc(String op, Object a, Object b) throws DataInvalidException {
		return ((DOperator) dOperators.get(op)).calculate(a, b);
	}

	private boolean bool(Object v) throws DataInvalidException {
		if (!(v instanceof Boolean))
			throw new DataInvalidException("表达式[" + s + "]中[" + v + "]不是逻辑值");
		return ((Boolean) v).booleanValue();
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private boolean sym(String t) {
		skip();
		if (!s.startsWith(t, pos))
			return false;
		pos += t.length();
		return true;
	}

	private boolean word(String w) {
		skip();
		int end = pos + w.length();
		// The keyword must not be followed by a letter or digit, so "order" is not read as "or";
		// the match ignores case.
		if (!s.regionMatches(true, pos, w, 0, w.length()) || (end < s.length() && Character.isLetterOrDigit(s.charAt(end))))
			return false;
		pos = end;
		return true;
	}

	private DataInvalidException error() {
		// The reported position is 1-based.
		return new DataInvalidException("表达式[" + s + "]在第" + (pos + 1) + "个字符处不符合格式要求");
	}
}
