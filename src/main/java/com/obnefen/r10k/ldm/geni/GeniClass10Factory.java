/*
 * Builds the LdmValue for a class 10 data object by picking a value class from the object's type
 * number. Each known type, or group of types, gets its own constructor inside a try, so a parse
 * failure is logged and turned into a null return rather than thrown. A large set of types shares
 * the generic GeniClass10ValueType, which also needs setValueFromExpression to succeed. Null
 * input, a too-short type 190 object and an unknown type also give null.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;

public class GeniClass10Factory {

    private static final String TAG = "GeniClass10Factory";

    /**
     * Private, so no instances can be made from outside; interpret is static.
     */
    private GeniClass10Factory() {
        super();
    }

    /**
     * Returns null for a null object, an unlisted type or any failed parse, so callers must treat
     * null as no value. geolink is read only by types 103, 289, 290 and the generic group.
     */
    public static LdmValue interpret(GeniDevice geolink, GeniValue mapping, Class10DataObject inc) {
        if (inc != null) {
            switch (inc.getObjectType()) {
                // All three types share one value class, and each use is logged at error level
                // before construction.
                case 223:
                case 224:
                case 226:
                    try {
                        Log.e("GeniClass10ValueType47", "GeniClass10ValueType47");
                        return new GeniClass10ValueType47(mapping, inc);
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type 47", e);
                    }
                    // Every break leaves the switch and falls to the final return null, so a
                    // caught exception yields null.
                    break;
                case 71:
                    try {
                        return new GeniClass10ValueType71(mapping, inc);
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type 71", e);
                    }
                    break;
                case 103:
                    try {
                        // The extra flag comes from LdmUtils.isRedwolfDevice on the same device.
                        return new GeniClass10Type103(geolink, mapping, inc, LdmUtils.isRedwolfDevice((geolink)));
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type 103", e);
                    }
                    break;
                case 289:
                    try {
                        // Types 289 and 290 both receive the isXConnect result for the device's
                        // current measures; a null geolink throws inside the try and so ends as
                        // null.
                        return new GeniClass10Type289(geolink, mapping, inc,
                                LdmUtils.isXConnect(geolink.getCurrentMeasures()));
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type 289", e);
                    }
                    break;
                case 290:
                    try {
                        return new GeniClass10Type290(geolink, mapping, inc,
                                LdmUtils.isXConnect(geolink.getCurrentMeasures()));
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type 290", e);
                    }
                    break;
                // Objects shorter than 5 are rejected up front with null, e.g. length 4 returns
                // before any parse is tried.
                case 190:
                    // 5 is the minimum size for a dcd telegram
                    if (inc.getObjectLength() < 5)
                        return null;
                    else {
                        try {
                            return new GeniClass10ValueType190(mapping, inc);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed parsing DCD from pump.", e);
                        }
                        // This break sits inside the else, so a failed type 190 parse also ends at
                        // the final null; nothing falls through into the generic group.
                        break;
                    }
                // A type can sit under only one case, since switch labels must be unique, so
                // moving a type here means removing it from any other case.
                case 205:
                case 209:
                case 210:
                case 211:
                case 215:
                case 217:
                case 218:
                case 219:
                case 220:
                case 222:
                case 227:
                case 228:
                case 229:
                case 230:
                case 232:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 247:
                case 248:
                case 249:
                case 250:
                case 251:
                case 252:
                case 256:
                case 257:
                case 258:
                case 259:
                case 261:
                case 262:
                case 263:
                case 264:
                case 265:
                case 266:
                case 267:
                case 269:
                case 273:
                case 275:
                case 276:
                case 277:
                case 278:
                case 279:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 299:
                case 301:
                case 302:
                case 303:
                case 304:
                case 321:
                case 322:
                case 323:
                case 327:
                case 330:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 339:
                case 342:
                case 343:
                case 344:
                case 345:
                case 346:
                case 347:
                case 349:
                case 350:
                case 352:
                case 358:
                case 366:
                case 369:
                case 370:
                case 371:
                case 373:
                case 374:
                case 375:
                case 378:
                case 380:
                case 382:
                case 391:
                case 394:
                case 395:
                case 399:
                case 407:
                case 408:
                case 413:
                case 415:
                case 416:
                case 418:
                case 420:
                case 421:
                case 424:
                case 427:
                case 429:
                case 431:
                case 440:
                case 441:
                case 444:
                case 454:
                case 455:
                case 472:
                case 502:
                case 521:
                case 526:
                case 527:
                case 541:
                case 542:
                case 554:
                case 555:
                case 566:
                case 567:
                case 589:
                case 601:
                case 616:
                case 856:
                case 857:
                case 865:
                case 866:
                case 886:
                case 890:
                case 891:
                case 892:
                case 893:
                case 899:
                case 902:
                case 943:
                case 944:

                    try {
                        // Construction and setValueFromExpression run in one try, so the value is
                        // returned only if both succeed; a failure in either is logged and gives
                        // null.
                        GeniClass10ValueType valType = new GeniClass10ValueType(geolink, mapping, inc);
                        valType.setValueFromExpression();
                        return valType;
                    } catch (Exception e) {
                        Log.d(TAG, "Parsing type LCLCD", e);
                    }
                    break;

                // Types 305 and 363 to 365 each have their own class and log failures at error
                // level, unlike the debug logging above.
                case 305:
                    try {
                        return new GeniClass10ValueType305(mapping, inc);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed parsing Rolink Graph log.", e);
                    }
                    break;

                case 363:
                    try {
                        return new GeniClass10ValueType363(mapping, inc);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed parsing Function package feature status.", e);
                    }
                    break;
                case 364:
                    try {
                        return new GeniClass10ValueType364(mapping, inc);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed parsing Function package Status.", e);
                    }
                    break;

                case 365:
                    try {
                        return new GeniClass10ValueType365(mapping, inc);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed parsing Function package feature status.", e);
                    }
                    break;

                // Unknown types log a warning with the type number and return null at once.
                default: {
                    Log.w(TAG, "Missing mapping for " + inc.getObjectType());
                    return null;
                }

            }
        }
        // Reached for a null object and after any caught failure.
        return null;
    }
}
