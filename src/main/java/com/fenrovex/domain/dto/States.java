package com.fenrovex.domain.dto;

/**
 * Two-letter postal codes of the US states, the District of Columbia, the territories and the
 * armed forces regions. The constant names are the serialized values.
 */
public enum States {
    /**
     * Grouped as states with DC, then territories, then armed forces regions. Reordering or
     * inserting changes ordinal() and compareTo results.
     */
    AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA, MI, MN,
    MS, MO, MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX, UT, VT, VA, WA,
    WV, WI, WY,
    AS, FM, GU, MH, MP, PW, PR, VI,
    AA, AE, AP;
}
