// Stand-in for the Baidu map SDK's MyLocationData (the own position shown on the map; the map stand-in draws none).
package com.baidu.mapapi.map;

public class MyLocationData {
    private MyLocationData() {
    }

    public static class Builder {
        /**
         * Setters ignore their values here; the SDK's builder keeps them.
         */
        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
