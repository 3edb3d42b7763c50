package com.tc.gnsw.entity;

/**
 * The parts of AMap's reverse-geocode answer (v3/geocode/regeo) that findAdressByLocation reads,
 * in the answer's own field names for Gson. AMap answers [] in place of a text it does not have
 * (the city of a municipality, the street on open road), so those fields read as "".
 */
public class AddressDto {

    private String infocode;
    private RegeocodeDTO regeocode;

    public String getInfocode() {
        return infocode;
    }

    public RegeocodeDTO getRegeocode() {
        return regeocode;
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }

    public static class RegeocodeDTO {
        private AddressComponentDTO addressComponent;

        public AddressComponentDTO getAddressComponent() {
            return addressComponent;
        }

        public static class AddressComponentDTO {
            private Object province;
            private Object city;
            private Object district;
            private StreetNumberDTO streetNumber;

            public String getProvince() {
                return text(province);
            }

            public String getCity() {
                return text(city);
            }

            public String getDistrict() {
                return text(district);
            }

            public StreetNumberDTO getStreetNumber() {
                return streetNumber;
            }

            public static class StreetNumberDTO {
                private Object street;

                public String getStreet() {
                    return text(street);
                }
            }
        }
    }
}
