/*
 * Builds twelve clock-face label strings for a dial of a given unit count, spaced a twelfth of
 * that count apart. TimerView picks one of them for each 30-degree position when it draws.
 */
package nl.caltelio.kidstimer;

/**
 * The twelve labels of a clock face, in steps of a twelfth of the total units.
 */
class TickLabels {

    /**
     * TimerView reads this count to tell the 12-unit dial apart from the 60-unit dial.
     */
    private int totalUnits = 0;
    public int getTotalUnits() {
        return totalUnits;
    }

    public TickLabels(int totalUnits) {
        this.totalUnits = totalUnits;
        // This uses integer division. A total of 60 gives steps of 5 (0, 5, … 55), a total of 12
        // gives steps of 1, and any total below 12 makes every label "0".
        int unitIncrement = totalUnits / 12;
        tickLabel0 = Integer.toString(0);
        tickLabel1 = Integer.toString(unitIncrement);
        tickLabel2 = Integer.toString(unitIncrement * 2);
        tickLabel3 = Integer.toString(unitIncrement * 3);
        tickLabel4 = Integer.toString(unitIncrement * 4);
        tickLabel5 = Integer.toString(unitIncrement * 5);
        tickLabel6 = Integer.toString(unitIncrement * 6);
        tickLabel7 = Integer.toString(unitIncrement * 7);
        tickLabel8 = Integer.toString(unitIncrement * 8);
        tickLabel9 = Integer.toString(unitIncrement * 9);
        tickLabel10 = Integer.toString(unitIncrement * 10);
        tickLabel11 = Integer.toString(unitIncrement * 11);
    }

    public String tickLabel0;
    public String tickLabel1;
    public String tickLabel2;
    public String tickLabel3;
    public String tickLabel4;
    public String tickLabel5;
    public String tickLabel6;
    public String tickLabel7;
    public String tickLabel8;
    public String tickLabel9;
    public String tickLabel10;
    public String tickLabel11;
}
