/*
 * Selects one track within an input definition, described by a type value, a channel mapping, an
 * attribute with a filter and filter value, and a numeric track id. All values are kept exactly as
 * the response sends them, and nothing is parsed or checked. Unknown keys are skipped on read.
 */
package com.sysavio.workflow.device.mkio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutJobResponsePropertiesInputDefinitionIncludedTrack {
    @JsonProperty("@odata.type")
    private String odataType;
    private String channelMapping;
    private String attribute;
    private String filter;
    private String filterValue;
    /**
     * A primitive int, so it becomes 0 when the JSON has no trackId and is always written even
     * under NON_NULL. A missing id and an explicit 0 therefore cannot be told apart.
     */
    private int trackId;

    public PutJobResponsePropertiesInputDefinitionIncludedTrack() {
    }

    /**
     * The parameters follow the field order, with trackId last.
     */
    public PutJobResponsePropertiesInputDefinitionIncludedTrack(String odataType, String channelMapping, String attribute, String filter, String filterValue, int trackId) {
        this.odataType = odataType;
        this.channelMapping = channelMapping;
        this.attribute = attribute;
        this.filter = filter;
        this.filterValue = filterValue;
        this.trackId = trackId;
    }

    public String getOdataType() {
        return odataType;
    }

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }

    public String getChannelMapping() {
        return channelMapping;
    }

    public void setChannelMapping(String channelMapping) {
        this.channelMapping = channelMapping;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }
}
