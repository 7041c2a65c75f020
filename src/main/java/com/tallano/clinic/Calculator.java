package com.tallano.clinic;

/**
 * Evaluates the arithmetic formulas that DecodeFormula builds: decimal numbers,
 * + - * /, brackets, unary minus and spaces. Bad input throws, leaving no result.
 */
public class Calculator {

	private static Double result;

	private static String expr;
	private static int pos;

	public static synchronized void run(String expression) throws Exception {
		result = null;
		expr = expression;
		pos = 0;
		double value = sum();
		skipSpaces();
		if (pos != expr.length()) {
			throw new Exception("Unexpected '" + expr.charAt(pos) + "' at " + pos + " in " + expr);
		}
		result = value;
	}

	public static Double getResult() {
		return result;
	}

	private static double sum() throws Exception {
		double value = product();
		while (true) {
			if (eat('+')) {
				value += product();
			} else if (eat('-')) {
				value -= product();
			} else {
				return value;
			}
		}
	}

	private static double product() throws Exception {
		double value = factor();
		while (true) {
			if (eat('*')) {
				value *= factor();
			} else if (eat('/')) {
				value /= factor();
			} else {
				return value;
			}
		}
	}

	private static double factor() throws Exception {
		if (eat('-')) {
			return -factor();
		}
		if (eat('+')) {
			return factor();
		}
		if (eat('(')) {
			double value = sum();
			if (!eat(')')) {
				throw new Exception("Missing ')' in " + expr);
			}
			return value;
		}
		int start = pos;
		while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
			pos++;
		}
		if (pos < expr.length() && pos > start && (expr.charAt(pos) == 'E' || expr.charAt(pos) == 'e')) {
			pos++;
			if (pos < expr.length() && (expr.charAt(pos) == '-' || expr.charAt(pos) == '+')) {
				pos++;
			}
			while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
				pos++;
			}
		}
		if (start == pos) {
			throw new Exception("Number expected at " + pos + " in " + expr);
		}
		return Double.parseDouble(expr.substring(start, pos));
	}

	private static boolean eat(char c) {
		skipSpaces();
		if (pos < expr.length() && expr.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private static void skipSpaces() {
		while (pos < expr.length() && expr.charAt(pos) == ' ') {
			pos++;
		}
	}
}
