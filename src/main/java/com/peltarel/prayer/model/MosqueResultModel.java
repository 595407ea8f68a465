/*
 * Mirrors the JSON of the nearby search so Gson can fill it by field name: a results list, each
 * entry with a name, a vicinity, photos and a geometry whose location holds lat and lng. Keys
 * missing from the answer leave their fields null, or zero for the two doubles.
 */
package com.peltarel.prayer.model;

import java.util.List;

/**
 * The Places nearby search answer, as Gson reads it.
 */
public class MosqueResultModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;
        private String vicinity;
        private List<PhotosBean> photos;
        private GeometryBean geometry;

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public List<PhotosBean> getPhotos() {
            return photos;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }

        public static class PhotosBean {
            /**
             * Named exactly as the JSON key, since Gson maps it by field name with no annotation.
             */
            private String photo_reference;

            public String getPhoto_reference() {
                return photo_reference;
            }
        }

        public static class GeometryBean {
            private LocationBean location;

            public LocationBean getLocation() {
                return location;
            }

            /**
             * lat and lng are primitives, so a result without a location reads 0.0 rather than
             * null.
             */
            public static class LocationBean {
                private double lat;
                private double lng;

                public double getLat() {
                    return lat;
                }

                public double getLng() {
                    return lng;
                }
            }
        }
    }
}
