package com.velvetec.bluetooth.ble.parser;

/**
 * Estimates the distance in meters to a beacon from its calibrated transmit power and the received
 * signal strength, on a curve A * (rssi / txPower)^B + C fitted for the device.
 */
public class DistanceCalculator {
    private final double coefA;
    private final double coefB;
    private final double coefC;

    public DistanceCalculator(double coefA, double coefB, double coefC) {
        this.coefA = coefA;
        this.coefB = coefB;
        this.coefC = coefC;
    }

    /**
     * -1 when there is no signal strength or power to go by.
     */
    public double calculate(int txPower, double rssi) {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return coefA * Math.pow(ratio, coefB) + coefC;
    }
}
