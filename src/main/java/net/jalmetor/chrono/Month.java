/*
 * Lists the months in calendar order, so the ordinal matches Calendar.MONTH and number() gives the
 * usual 1-based value. Each constant works out its two- and three-letter abbreviations from its
 * name when it is created, and the static lookups search all constants.
 */
package net.jalmetor.chrono;

public enum Month {

    January,
    February,
    March,
    April,
    May,
    June,
    July,
    August,
    September,
    October,
    November,
    December;

    String _threeCharAbbrev;
    String _twoCharAbbrev;

    private Month() {
        String name = name();
        // Abbreviations are taken from the start of the name, for example "Jan" and "Ja".
        _threeCharAbbrev = name.substring(0,3);
        _twoCharAbbrev = name.substring(0,2);
    }

    public String getThreeCharAbbrev() { return _threeCharAbbrev; }
    public String getTwoCharAbbrev() { return _twoCharAbbrev; }


    public Month nextMonth() {
        int newOrdinal = ordinal()+1;
        if (newOrdinal >= values().length) {
            newOrdinal = 0;
        }
        return values()[newOrdinal];
    }

    public Month previousMonth() {
        int newOrdinal = ordinal()-1;
        if (newOrdinal < 0) {
            newOrdinal = values().length-1;
        }
        return values()[newOrdinal];
    }

    public int number() {
        return ordinal()+1;
    }


    public static Month fromNumber(int number) {
        if (number >= 1 && number <= 12) {
            return values()[number-1];
        } else {
            return null;
        }
    }

    public static Month fromTwoCharAbbrev(String twoCharAbbrev) {
        // Two-letter abbreviations are shared ("Ma" for March and May, "Ju" for June and July), so
        // the first in declaration order wins: "Ma" gives March and "Ju" gives June; matching is
        // case-sensitive and an unknown string gives null.
        for (Month month : values()) {
            if (month._twoCharAbbrev.equals(twoCharAbbrev)) {
                return month;
            }
        }
        return null;
    }

    public static Month fromThreeCharAbbrev(String threeCharAbbrev) {
        for (Month month : values()) {
            if (month._threeCharAbbrev.equals(threeCharAbbrev)) {
                return month;
            }
        }
        return null;
    }
}
