package com.tc.gnsw.entity;

/**
 * The parts of AMap's reverse-geocode answer (v3/geocode/regeo) that findAdressByLocation reads,
 * in the answer's own field names for Gson.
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

    public static class RegeocodeDTO {
        private AddressComponentDTO addressComponent;

        public AddressComponentDTO getAddressComponent() {
            return addressComponent;
        }

        public static class AddressComponentDTO {
            private String province;
            private String city;
            private String district;
            private StreetNumberDTO streetNumber;

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public StreetNumberDTO getStreetNumber() {
                return streetNumber;
            }

            public static class StreetNumberDTO {
                private String street;

                public String getStreet() {
                    return street;
                }
            }
        }
    }
}
