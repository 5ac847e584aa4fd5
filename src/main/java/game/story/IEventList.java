/*
 * Turns one story event record into a runnable event object chosen by its numeric Code. The single
 * IEventMaker is first given the event and the IMain through SetEM, then one of its inner classes
 * is instantiated, so the new object is bound to that maker. Codes are grouped by hundreds: 100s
 * for text, 201 for waiting, 300s for screen effects, 400s for pictures, halves, pets and
 * animations, 500s for sound, and 601 for IHeart. A null event or an unlisted code yields null.
 */
package game.story;

import game.data.DStory;

//事件リスト
public class IEventList {

    /**
     * One maker per list, so every event object built by this IEventList shares this same outer
     * instance.
     */
    private IEventMaker eventMaker = new IEventMaker();

    /**
     * Returns a fresh inner-class instance on each matched call, or null when nothing matches.
     */
    public IEventBase MakeEvent(DStory.DEvent e, IMain m) {

        // Stays null unless both the null check and a case below succeed.
        IEventBase base = null;

        if (e != null) {
            // SetEM must run before the inner object is constructed, because the object is created
            // through this same maker and relies on what SetEM has just stored.
            eventMaker.SetEM(e, m);
            // Java switch matches by value, not position, so the listing order (106 before 103,
            // 412 before 410) has no effect. For example, Code 302 yields IShake, while 107 or 200
            // matches no case and falls to default.
            switch (e.Code) {
                case 100:
                    base = eventMaker.new IText();
                    break;
                case 101:
                    base = eventMaker.new ITextDif();
                    break;
                case 102:
                    base = eventMaker.new ITextEnd();
                    break;
                case 106:
                    base = eventMaker.new ISetText();
                    break;
                case 103:
                    base = eventMaker.new ITextChoice();
                    break;
                case 104:
                    base = eventMaker.new IDieposeText();
                    break;
                case 105:
                    base = eventMaker.new ITips();
                    break;
                case 109:
                    base = eventMaker.new ITextDifEx();
                    break;
                case 201:
                    base = eventMaker.new IWait();
                    break;
                case 301:
                    base = eventMaker.new IWeather();
                    break;
                case 302:
                    base = eventMaker.new IShake();
                    break;
                case 303:
                    base = eventMaker.new IFlash();
                    break;
                case 304:
                    base = eventMaker.new IShakeMessage();
                    break;
                case 400:
                    base = eventMaker.new IShowPic();
                    break;
                case 401:
                    base = eventMaker.new IDisposePic();
                    break;
                case 402:
                    base = eventMaker.new IMovePic();
                    break;
                case 403:
                    base = eventMaker.new IHalfShow();
                    break;
                case 404:
                    base = eventMaker.new IHalfMove();
                    break;
                case 405:
                    base = eventMaker.new IHalfChange();
                    break;
                case 406:
                    base = eventMaker.new IHalfDel();
                    break;
                case 412:
                    base = eventMaker.new IcmMove();
                    break;
                case 410:
                    base = eventMaker.new IPetShow();
                    break;
                case 411:
                    base = eventMaker.new IPetDel();
                    break;
                case 413:
                    base = eventMaker.new IHalfZoom();
                    break;
                case 420:
                    base = eventMaker.new IAnimShow();
                    break;
                case 421:
                    base = eventMaker.new IAnimDel();
                    break;
                case 422:
                    base = eventMaker.new IAnimMove();
                    break;
                case 433:
                    base = eventMaker.new IAnimPause();
                    break;
                case 434:
                    base = eventMaker.new IAnimSpeed();
                    break;
                // 501 to 508 select sound actions by name: start BGM, SE, voice and BGS, fade BGM,
                // stop SE and voice, fade BGS.
                case 501:
                    base = eventMaker.new IStartBGM();
                    break;
                case 502:
                    base = eventMaker.new IStartSE();
                    break;
                case 503:
                    base = eventMaker.new IStartVoice();
                    break;
                case 504:
                    base = eventMaker.new IStartBGS();
                    break;
                case 505:
                    base = eventMaker.new IFadeBGM();
                    break;
                case 506:
                    base = eventMaker.new IStopSE();
                    break;
                case 507:
                    base = eventMaker.new IStopVoice();
                    break;
                case 508:
                    base = eventMaker.new IFadeBGS();
                    break;
                case 601:
                    base = eventMaker.new IHeart();
                    break;
                // Unknown codes are ignored rather than rejected, leaving base null.
                default:
                    break;
            }
        }
        // Callers must handle a null result, for a null event as well as an unrecognised code.
        return base;
    }
}
