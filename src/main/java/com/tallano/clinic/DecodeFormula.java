/*
 * Turns the raw responses held on CommandManager.COMMANDS entries into display strings and writes
 * them back into each entry's f field, or into a and e for the unit conversions. raw2Format picks
 * a decoder by commandMode. Trouble-code responses are split into codes. PID responses have their
 * hex data bytes put into a formula, which is evaluated with the inherited run and getResult pair.
 * Named custom commands work out trip totals and averages from other entries' f values. The totals
 * keep running sums in raw and rely on static millisecond stamps, so zeroBeforePowerOn resets
 * both, and the averages only reflect totals decoded before them.
 */
package com.tallano.clinic;

import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Map;

public class DecodeFormula extends Calculator {
	
	public static final String   NO_DATA = "NO DATA";
	public static final String   OBDCOMMAND_NODATA = "--";
	public static final String   OBDCOMMAND_OK = "OK";
	/**
	 * DataDefault
	 */
	public static final Integer  OBDCOMMAND_DEFAULTDATA = -9999;
	/**
	 * DataOkZero
	 */
	public static final String   OBDCOMMAND_ZERO = "0.00";
	
	/**
	 * Maps the first hex digit of a two-byte trouble code to the two-character prefix that
	 * replaces it, so 0 becomes P0 and C becomes U0. dtc looks it up by the code's first
	 * character.
	 */
	public static final Map<String, String> TROUBLECODES = new HashMap<String, String>();
	static {
		TROUBLECODES.put("0", "P0");
		TROUBLECODES.put("1", "P1");
		TROUBLECODES.put("2", "P2");
		TROUBLECODES.put("3", "P3");
		TROUBLECODES.put("4", "C0");
		TROUBLECODES.put("5", "C1");
		TROUBLECODES.put("6", "C2");
		TROUBLECODES.put("7", "C3");
		TROUBLECODES.put("8", "B0");
		TROUBLECODES.put("9", "B1");
		TROUBLECODES.put("A", "B2");
		TROUBLECODES.put("B", "B3");
		TROUBLECODES.put("C", "U0");
		TROUBLECODES.put("D", "U1");
		TROUBLECODES.put("E", "U2");
		TROUBLECODES.put("F", "U3");
	}
	
	/**
	 * Start stamps in milliseconds for the custom accumulators. A value of 0 means not started, so
	 * the first call of each accumulator only records the time, and later calls measure from that
	 * stamp.
	 */
	private static long parkingFuleTime = 0;
	private static long parkingTimeTime = 0;
	/**
	 * Parked span measured since the last stamp while not running. It is added to the PARKINGTIME
	 * total when running resumes.
	 */
	private static long parkingInterval = 0;
	private static long totalDistanceTime = 0;
	private static long totalTimeTime = 0;
	private static long totalFuelTime = 0;
	
	/**
	 * 按英制把原数据转换为可以显示的数据
	 */
	public static void raw2FormatAE(String code, String unit) {
		// Only entries with a resultUnit of 1000 or more that already hold a metric display value
		// in f are converted. "US" selects the formula that writes a and "British" the one that
		// writes e; any other unit name leaves the entry unchanged.
		if(code != null && code.length() != 0 && unit != null && unit.length() != 0) {
			Command rc = CommandManager.COMMANDS.get(code);
			if(rc != null) {
				int resultUnit = rc.resultUnit;
				String f = rc.f;
				if(resultUnit >= 1000 && f != null && f.length() > 0) {
					resultUnit = Command.METRIC2AE.get(resultUnit);
					if(unit.equals("US")) {
						String formula = Command.METRIC2AE_FORMULA_A.get(resultUnit);
						if(formula != null && formula.length() > 0) {
							try {
								// The metric display value replaces every ::A:: placeholder, so
								// with f "100.00" a formula written as ::A::*2 is evaluated as
								// 100.00*2.
								run(formula.replaceAll("::A::", f));
								Double value = Calculator.getResult();
								String format = Command.RESULTMODES.get(rc.resultMode);
								// Results of 0.01 or less, negatives included, show as
								// OBDCOMMAND_ZERO, and an evaluation failure shows
								// OBDCOMMAND_NODATA.
								if(value > 0.01 && format != null && format.length() > 0) {
									rc.a = String.format(format, value);
								} else {
									rc.a = OBDCOMMAND_ZERO;
								}
							} catch (Exception e) {
								rc.a = OBDCOMMAND_NODATA;
							}
						}
					} else if(unit.equals("British")) {
						String formula = Command.METRIC2AE_FORMULA_E.get(resultUnit);
						if(formula != null && formula.length() > 0) {
							try {
								run(formula.replaceAll("::A::", f));
								Double value = Calculator.getResult();
								String format = Command.RESULTMODES.get(rc.resultMode);
								if(value > 0.01 && format != null && format.length() > 0) {
									rc.e = String.format(format, value);
								} else {
									rc.e = OBDCOMMAND_ZERO;
								}
							} catch (Exception e) {
								rc.e = OBDCOMMAND_NODATA;
							}
						}
					}
				}
			}
		}
	}
	
	public static void raw2Format(String code) {
		if(code != null && code.length() != 0) {
			Map<String, Command> autoCommands = CommandManager.COMMANDS;
			Command rc = autoCommands.get(code);
			if(rc != null) {
				int commandmode = rc.commandMode;
				if(commandmode > 0) {
					// Only positive modes are dispatched. Custom commands are chosen by code name,
					// and any other name or mode leaves the entry unchanged.
					switch (commandmode) {
					case Command.COMMAND_MODE_DTC:
						dtc(rc);
						break;
					case Command.COMMAND_MODE_PID:
						calculate(rc);
						break;
					case Command.COMMAND_MODE_CUSTOM:
						if (code.equals("TOTALFUEL")) {
							totalFuel(rc);
						} else if (code.equals("INSTANTFUEL")) {
							instantFuel(rc);
						} else if (code.equals("TOTALTIME")) {
							totalTime(rc);
						} else if (code.equals("TOTALDISTANCE")) {
							totalDistance(rc);
						} else if (code.equals("AVERAGEFUEL")) {
							averageFuel(rc);
						} else if (code.equals("PARKINGTIME")) {
							parkingTime(rc);
						} else if (code.equals("AVERAGESPEED")) {
							averageSpeed(rc);
						} else if (code.equals("PARKINGFUEL")) {
							parkingFuel(rc);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private static void parkingFuel(Command rc) {
		if(rc != null) {
			Map<String, Command> autoCommands = CommandManager.COMMANDS;
			// Fuel is only accumulated while Command.RUNNING is false. While running, the stamp is
			// refreshed on each call, so the first parked interval starts from the last running
			// call rather than from an old stamp.
			if(!Command.RUNNING) {
				if(parkingFuleTime == 0) {
					parkingFuleTime = System.currentTimeMillis();
				} else {
					Long now = System.currentTimeMillis();
					Long interval = now - parkingFuleTime;
					parkingFuleTime = now;
					Command fuel = autoCommands.get("0110");
					if(fuel != null) {
						String f = fuel.f;
						if(f != null && f.length() > 0) {
							double d = 0;
							if (f != null && f.length() > 0) {
								try {
									// A rate that does not parse counts as 0, so the stamp still
									// advances but nothing is added.
									d = Double.parseDouble(f);
								} catch (Exception ex) {
								}
							}
							// The amount for this interval is the 0110 rate times the elapsed
							// milliseconds over 100; a rate of 5 over 2000 ms adds 100.
							double gram = d * interval / 100;
							String rawData = rc.raw;
							Double data = 0d;
							if (rawData != null && rawData.length() > 0) {
								try {
									data = Double.parseDouble(rawData);
								} catch (Exception ex) {
								}
								data = data + gram;
							} else {
								data = gram;
							}
							//已经在原始位置保存了累计计算的值
							rc.raw = data.toString();
							// The sum stored in raw stays unscaled and only the displayed f is
							// divided by 14.7, 6.17 and 1000, so repeated calls never compound the
							// scaling.
							data = data / 14.7;
							data = data / 6.17;
							//每小时耗
							data = data / 1000;
							String format = Command.RESULTMODES.get(rc.resultMode);
							if (data > 0.01 && format != null && format.length() > 0) {
								rc.f = String.format(format, data);
							} else {
								rc.f = OBDCOMMAND_ZERO;
							}
						}
					}
				}
			} else {
				parkingFuleTime = System.currentTimeMillis();
			}
		}
	}

	private static void averageSpeed(Command rc) {
		if(rc != null) {
			Map<String, Command> autoCommands = CommandManager.COMMANDS;
			Command time = autoCommands.get("TOTALTIME");
			Command distance = autoCommands.get("TOTALDISTANCE");
			// Needs TOTALTIME's elapsed milliseconds in raw and TOTALDISTANCE's kilometres in f,
			// so those entries must be updated first. If either is empty, the previous f is kept.
			if(time != null && distance != null) {
				String t = time.raw;
				String d = distance.f;
				if(t != null && t.length() > 0 && d != null && d.length() > 0) {
					String s = t.trim();
					try {
						double t1 = Double.parseDouble(s);
						double d1 = Double.parseDouble(d);
						if(t1 > 0) {
							//km/h
							double af = d1 * 1000 * 3600 / t1;
							String format = Command.RESULTMODES.get(rc.resultMode);
							if (af > 0.01 && format != null && format.length() > 0) {
								rc.f = String.format(format, af);
							} else {
								rc.f = OBDCOMMAND_ZERO;
							}
						} else {
							rc.f = OBDCOMMAND_ZERO;
						}
					} catch(Exception e) {
						rc.f = OBDCOMMAND_NODATA;
					}
				}
			}
		}
	}

	private static void parkingTime(Command rc) {
		if(rc != null) {
			// The first call only stamps the time. After that, while not running, parkingInterval
			// is recomputed as the whole span since the stamp rather than summed, so only the
			// latest parked span is kept until running resumes.
			if(parkingTimeTime == 0) {
				parkingTimeTime = System.currentTimeMillis();
			} else {
				if(!Command.RUNNING) {
					parkingInterval = System.currentTimeMillis() - parkingTimeTime;
				} else {
					if(parkingInterval > 0) {
						String raw = rc.raw;
						Long rd = 0L;
						if(raw != null && raw.length() > 0) {
							try {
								rd = Long.parseLong(raw);
							} catch(Exception e) {
							}
						}
						// On resuming, the parked span is added once to the millisecond total in
						// raw. The interval and stamp are then reset so the same span is not
						// counted again.
						rd = rd + parkingInterval;
						rc.raw = rd.toString();
						// Total milliseconds are split into hours, minutes and seconds without
						// zero padding, so 3,725,000 ms gives 1:2:5.
						Long tmp = rd / 1000;
				        Long second = tmp % 60;
				        tmp = tmp / 60;  
				        Long minute = tmp % 60;  
				        tmp = tmp / 60;  
				        Long hour = tmp % 60;  
						rc.f = hour.toString() + ":" + minute.toString() + ":" + second.toString();
					}
					parkingInterval = 0;
					parkingTimeTime = System.currentTimeMillis();
				}
			}
		}
	}

	private static void averageFuel(Command rc) {
		if(rc != null) {
			Map<String, Command> autoCommands = CommandManager.COMMANDS;
			Command fuel = autoCommands.get("TOTALFUEL");
			Command distance = autoCommands.get("TOTALDISTANCE");
			if(fuel != null && distance != null) {
				String f = fuel.f;
				String d = distance.f;
				// A missing f on either total makes parseDouble throw, which shows
				// OBDCOMMAND_NODATA. A zero distance shows OBDCOMMAND_ZERO instead of dividing.
				try {
					double f1 = Double.parseDouble(f);
					double d1 = Double.parseDouble(d);
					if(d1 > 0) {
						//100km
						double af = f1 * 100 / d1;
						String format = Command.RESULTMODES.get(rc.resultMode);
						if (af > 0.01 && format != null && format.length() > 0) {
							rc.f = String.format(format, af);
						} else {
							rc.f = OBDCOMMAND_ZERO;
						}
					} else {
						rc.f = OBDCOMMAND_ZERO;
					}
				} catch (Exception e) {
					rc.f = OBDCOMMAND_NODATA;
				}
			}
		}
		
	}

	private static void totalDistance(Command rc) {
		if(rc != null) {
			if(totalDistanceTime == 0) {
				totalDistanceTime = System.currentTimeMillis();
			} else {
				try {
					Long now = System.currentTimeMillis();
					Long interval = now - totalDistanceTime;
					// Each call measures only the span since the previous call and moves the
					// stamp, so the 010D speed read now is treated as constant over that span.
					totalDistanceTime = now;
					Command distance = CommandManager.COMMANDS.get("010D");
					if(distance != null) {
						String f = distance.f;
						if(f != null && f.length() > 0) {
							double d = 0;
							if (f != null && f.length() > 0) {
								try {
									d = Double.parseDouble(f);
								} catch (Exception ex) {
								}
							}
							// km/h over a span in milliseconds gives km
							double km = d * interval / 3.6E06;
							String rawData = rc.raw;
							Double data = 0d;
							// For example, 72 km/h held for 1000 ms adds 0.02 km to the total
							// parsed from raw. Text in raw that does not parse counts as 0.
							if (rawData != null && rawData.length() > 0) {
								try {
									data = Double.parseDouble(rawData);
								} catch (Exception ex) {
								}
								data = data + km;
							} else {
								data = km;
							}
							rc.raw = data.toString();
							String format = Command.RESULTMODES.get(rc.resultMode);
							if (data > 0.01 && format != null && format.length() > 0) {
								rc.f = String.format(format, data);
							} else {
								rc.f = OBDCOMMAND_ZERO;
							}
						}
					}
				} catch (Exception e) {
					rc.f = OBDCOMMAND_NODATA;
				}
			}
		}
	}

	private static void totalTime(Command rc) {
		if(rc != null) {
			if(totalTimeTime == 0) {
				totalTimeTime = System.currentTimeMillis();
			} else {
				// Unlike the other accumulators, the stamp is not moved. raw therefore holds the
				// milliseconds since the first call after a reset, overwritten each time, and is
				// formatted like PARKINGTIME.
				Long interval = System.currentTimeMillis() - totalTimeTime;
				rc.raw = interval.toString();
				Long tmp = interval / 1000;
		        Long second = tmp % 60;
		        tmp = tmp / 60;  
		        Long minute = tmp % 60;  
		        tmp = tmp / 60;  
		        Long hour = tmp% 60;  
				rc.f = hour.toString() + ":" + minute.toString() + ":" + second.toString();
			}
		}
	}

	private static void totalFuel(Command rc) {
		if(rc != null) {
			if(totalFuelTime == 0) {
				totalFuelTime = System.currentTimeMillis();
			} else {
				// Same accumulation as parkingFuel but regardless of Command.RUNNING, so fuel used
				// while parked and while running both add to this total.
				Long now = System.currentTimeMillis();
				Long interval = now - totalFuelTime;
				totalFuelTime = now;
				Command fuel = CommandManager.COMMANDS.get("0110");
				if(fuel != null) {
					String f = fuel.f;
					if(f != null && f.length() > 0) {
						double d = 0;
						if (f != null && f.length() > 0) {
							try {
								d = Double.parseDouble(f);
							} catch (Exception ex) {
							}
						}
						double gram = d * interval / 100;
						String rawData = rc.raw;
						Double data = 0d;

						if (rawData != null && rawData.length() > 0) {
							try {
								data = Double.parseDouble(rawData);
							} catch (Exception ex) {
							}
							data = data + gram;
						} else {
							data = gram;
						}
						rc.raw = data.toString();
						data = data / 14.7;
						data = data / 6.17;
						//L/h
						data = data / 1000;
						String format = Command.RESULTMODES.get(rc.resultMode);
						if (data > 0.01 && format != null && format.length() > 0) {
							rc.f = String.format(format, data);
						} else {
							rc.f = OBDCOMMAND_ZERO;
						}
					}
				}
			}
		}
	}

	private static void instantFuel(Command rc) {
		if(rc != null) {
			// The formula is built from other entries' current f values, so those must be decoded
			// first. An empty formula shows OBDCOMMAND_ZERO.
			String result = makeupFormula(rc);
			if(result != null && result.length() > 0) {
				try {
					run(result);
					double rt = Calculator.getResult();
					String format = Command.RESULTMODES.get(rc.resultMode);
					// Only results below 100 are shown, negatives included; 100 or more shows
					// OBDCOMMAND_ZERO.
					if(rt < 100 && format != null && format.length() > 0) {
						rc.f = String.format(format, rt);
					} else {
						rc.f = OBDCOMMAND_ZERO;
					}
				} catch (Exception e) {
					rc.f = OBDCOMMAND_NODATA;
				}
			} else {
				rc.f = OBDCOMMAND_ZERO;
			}
		}
	}

	private static String makeupFormula(Command rc) {
		String result = "";
		if(rc != null) {
			String formula = rc.formulaF;
			if(formula != null && formula.length() > 0) {
				// Splitting on :: yields command codes and operator text. Empty pieces are
				// dropped, codes found in COMMANDS are replaced by their f, and other pieces are
				// kept, so ::010D::/::0110:: with f values 60 and 12 becomes 60/12.
				String[] split = formula.split("::");
				for(int j = 0; j < split.length; j++) {
					String code = split[j];
					if(code != null && code.length() > 0) {
						Command rcd = CommandManager.COMMANDS.get(code);
						if(rcd != null) {
							result += rcd.f;
						} else {
							result += code;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * DTC
	 */
	private static void dtc(Command rc) {
		if(rc != null) {
			String cmd = rc.code;
			String value = rc.raw;
			if(value != null && value.length() > 0) {
				// Only command 03 is split into codes. Any other response in this mode is shown as
				// its raw text, and an empty response shows OBDCOMMAND_ZERO.
				if(cmd.equals("03")) {
					String decoded = "";
					int count = 0;
					// 03 responses repeat in 7-byte groups: one header byte (2 chars) then up to
					// three 2-byte codes, so count cycles 0,1,2,3 and every fourth step strips a
					// header. A "0000" code ends the list early, and so does a rest too short for
					// the next header or code.
					parse : {
						value = value.replaceAll(" ", "");
						while(value != null && value.length() > 0) {
							if(count == 0 && value.length() >= 2) {
								// skip the leading header byte
								value = value.substring(2, value.length());
							} else if(value.length() >= 4) {
								String temp = value.substring(0, 4);
								if(temp == null || temp.equals("0000")) {
									break parse;
								}
								String firstDigit = temp.substring(0, 1);
								String prefix = TROUBLECODES.get(firstDigit);
								// The first hex digit is replaced by its TROUBLECODES prefix and a
								// space is appended. For 43 01 33 00 00 the header 43 is skipped,
								// 0133 becomes "P0133 ", and 0000 ends the loop.
								temp = prefix + temp.substring(1, temp.length()) + " ";
								decoded += temp;
								value = value.substring(4, value.length());
							} else {
								break parse;
							}
							count += 1;
							count = count % 4;
						}
					}
					
					// If no code was decoded, for example with only a header or a first code of
					// 0000, the result is OBDCOMMAND_ZERO.
					if(decoded != null && decoded.length() > 0) {
						rc.f = decoded;
					} else {
						rc.f = OBDCOMMAND_ZERO;
					}
				} else {
					rc.f = value;
				}
			} else {
				rc.f = OBDCOMMAND_ZERO;
			}
		}
	}
	
	private static void calculate(Command rc) {
		if(rc != null) {
			// data bytes follow the first 4 characters of the response
			String value = rc.raw;
			// A null raw leaves f unchanged.
			if(value != null) {
				value = value.replaceAll(" ", "");
				int len = value.length();
				Integer firstByte = OBDCOMMAND_DEFAULTDATA;
				Integer secondByte = OBDCOMMAND_DEFAULTDATA;
				Integer thirdByte = OBDCOMMAND_DEFAULTDATA;
				Integer fourthByte = OBDCOMMAND_DEFAULTDATA;

				// Up to four data bytes are read as hex pairs after the first four characters, and
				// missing or non-hex pairs stay OBDCOMMAND_DEFAULTDATA. For 41 0C 1A F8 the spaces
				// are removed, A is 0x1A = 26 and B is 0xF8 = 248.
				if (len >= 6) {
					String byteStrOne = value.substring(4, 6);
					if (byteStrOne != null && byteStrOne.length() > 0) {
						try {
							firstByte = Integer.parseInt(byteStrOne, 16);
						} catch (NumberFormatException e) {
							firstByte = OBDCOMMAND_DEFAULTDATA;
						}
					}
				}
				if (len >= 8) {
					String byteStrTwo = value.substring(6, 8);
					if (byteStrTwo != null && byteStrTwo.length() > 0) {
						try {
							secondByte = Integer.parseInt(byteStrTwo, 16);
						} catch (NumberFormatException e) {
							secondByte = OBDCOMMAND_DEFAULTDATA;
						}
					}
				}
				if (len >= 10) {
					String byteStrThree = value.substring(8, 10);
					if (byteStrThree != null && byteStrThree.length() > 0) {
						try {
							thirdByte = Integer.parseInt(byteStrThree, 16);
						} catch (NumberFormatException e) {
							thirdByte = OBDCOMMAND_DEFAULTDATA;
						}
					}
				}
				if (len >= 12) {
					String byteStrFour = value.substring(10, 12);
					if (byteStrFour != null && byteStrFour.length() > 0) {
						try {
							fourthByte = Integer.parseInt(byteStrFour, 16);
						} catch (NumberFormatException e) {
							fourthByte = OBDCOMMAND_DEFAULTDATA;
						}
					}
				}
				// compute the result
				String formula = rc.formulaF;
				if(formula != null && formula.length() > 0) {
					// A null result means a needed byte was missing or evaluation failed, and it
					// shows OBDCOMMAND_NODATA. A format that does not fit the result's type also
					// gives OBDCOMMAND_NODATA.
					Object ret = formula(formula, firstByte, secondByte, thirdByte, fourthByte);
					if(ret != null) {
						String format = Command.RESULTMODES.get(rc.resultMode);
						if(format == null || format.length() <= 0) {
							rc.f = ret.toString();
						} else {
							try {
								rc.f = String.format(format, ret);
							} catch(IllegalFormatConversionException e) {
								rc.f = OBDCOMMAND_NODATA;
							}
						}
					} else {
						rc.f = OBDCOMMAND_NODATA;
					}
				} else {
					// Without a formula, the space-stripped response itself is shown.
					if(value != null) {
						rc.f = value;
					}
				}
			}
		}
	}

	private static Object formula(String formula, Integer firstByte, Integer secondByte,
			Integer thirdByte, Integer fourthByte) {
		Object result = null;
		if(formula != null && formula.length() != 0) {
			String temp = new String(formula);
			// resolve A~D
			if (temp.indexOf("::A::") >= 0) {
				if (firstByte == OBDCOMMAND_DEFAULTDATA) {
					return null;
				}
				temp = temp.replaceAll("::A::", firstByte.toString());
			}
			if (temp.indexOf("::B::") >= 0) {
				if (secondByte == OBDCOMMAND_DEFAULTDATA) {
					return null;
				}
				temp = temp.replaceAll("::B::", secondByte.toString());
			}
			if (temp.indexOf("::C::") >= 0) {
				if (thirdByte == OBDCOMMAND_DEFAULTDATA) {
					return null;
				}
				temp = temp.replaceAll("::C::", thirdByte.toString());
			}
			if (temp.indexOf("::D::") >= 0) {
				if (fourthByte == OBDCOMMAND_DEFAULTDATA) {
					return null;
				}
				temp = temp.replaceAll("::D::", fourthByte.toString());
			}
			// Evaluation errors are swallowed and the method returns null, which the caller shows
			// as OBDCOMMAND_NODATA.
			try {
				run(temp);
				result = getResult();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Resets the trip timers and clears the computed values.
	 */
	public static void zeroBeforePowerOn() {
		// Zeroing the stamps makes each accumulator's next call only re-stamp, so no span from
		// before the reset is counted.
		parkingFuleTime = 0;
		parkingInterval = 0;
		parkingTimeTime = 0;
		totalDistanceTime = 0;
		totalFuelTime = 0;
		totalTimeTime = 0;
		
		// Clearing raw makes the accumulators start new sums, and clearing f blanks the displays.
		// Only codes listed in COMPUTECOMMANDS are cleared.
		String[] commands = CommandManager.COMPUTECOMMANDS;
		if(commands != null && commands.length > 0) {
			for(String code : commands) {
				if(code != null && code.length() > 0) {
					Command c = CommandManager.COMMANDS.get(code);
					if(c != null) {
						c.raw = "";
						c.f = "";
					}
				}
			}
		}
	}
}
