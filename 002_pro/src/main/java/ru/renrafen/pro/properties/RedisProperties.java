/*
 * Holds Redis key and consumer settings that are bound from the pro.redis prefix through the
 * setters and read back through the getters. Equality, hashing and the string form all cover the
 * same five fields, so two instances bound from identical configuration compare equal. Any new
 * field must be added to equals, hashCode and toString together to keep that contract.
 */
package ru.renrafen.pro.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("pro.redis")
public class RedisProperties {
    private String prefixKeyName;
    private String dataKeyName;
    private String configKeyName;
    /**
     * The wrapper Long lets an unset limit stay null, and equals and hashCode treat that null as a
     * distinct value.
     */
    private Long dataRecordsLimit;
    private String consumerGroupName;

    public String getPrefixKeyName() {
        return prefixKeyName;
    }

    public String getDataKeyName() {
        return dataKeyName;
    }

    public String getConfigKeyName() {
        return configKeyName;
    }

    public Long getDataRecordsLimit() {
        return dataRecordsLimit;
    }

    public String getConsumerGroupName() {
        return consumerGroupName;
    }

    public void setPrefixKeyName(String prefixKeyName) {
        this.prefixKeyName = prefixKeyName;
    }

    public void setDataKeyName(String dataKeyName) {
        this.dataKeyName = dataKeyName;
    }

    public void setConfigKeyName(String configKeyName) {
        this.configKeyName = configKeyName;
    }

    public void setDataRecordsLimit(Long dataRecordsLimit) {
        this.dataRecordsLimit = dataRecordsLimit;
    }

    public void setConsumerGroupName(String consumerGroupName) {
        this.consumerGroupName = consumerGroupName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RedisProperties)) return false;
        final RedisProperties other = (RedisProperties) o;
        // Asking the other object whether it accepts this one keeps equality symmetric when a
        // subclass overrides canEqual to reject plain RedisProperties instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$dataRecordsLimit = this.getDataRecordsLimit();
        final Object other$dataRecordsLimit = other.getDataRecordsLimit();
        // Each field comparison treats two nulls as equal and a null against a non-null as
        // unequal, and returns at the first mismatch; dataRecordsLimit is checked first, ahead of
        // the strings.
        if (this$dataRecordsLimit == null ? other$dataRecordsLimit != null : !this$dataRecordsLimit.equals(other$dataRecordsLimit))
            return false;
        final Object this$prefixKeyName = this.getPrefixKeyName();
        final Object other$prefixKeyName = other.getPrefixKeyName();
        if (this$prefixKeyName == null ? other$prefixKeyName != null : !this$prefixKeyName.equals(other$prefixKeyName))
            return false;
        final Object this$dataKeyName = this.getDataKeyName();
        final Object other$dataKeyName = other.getDataKeyName();
        if (this$dataKeyName == null ? other$dataKeyName != null : !this$dataKeyName.equals(other$dataKeyName))
            return false;
        final Object this$configKeyName = this.getConfigKeyName();
        final Object other$configKeyName = other.getConfigKeyName();
        if (this$configKeyName == null ? other$configKeyName != null : !this$configKeyName.equals(other$configKeyName))
            return false;
        final Object this$consumerGroupName = this.getConsumerGroupName();
        final Object other$consumerGroupName = other.getConsumerGroupName();
        if (this$consumerGroupName == null ? other$consumerGroupName != null : !this$consumerGroupName.equals(other$consumerGroupName))
            return false;
        return true;
    }

    /**
     * A subclass that adds state should override this so that it refuses comparison with a base
     * instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RedisProperties;
    }

    @Override
    public int hashCode() {
        // Each field folds into the result as result * 59 plus its hash, with 43 used for null.
        // With every field null this runs 1, 102, 6061, 357642, 21100921 and returns 1244954382,
        // and larger values wrap silently in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        final Object $dataRecordsLimit = this.getDataRecordsLimit();
        result = result * PRIME + ($dataRecordsLimit == null ? 43 : $dataRecordsLimit.hashCode());
        final Object $prefixKeyName = this.getPrefixKeyName();
        result = result * PRIME + ($prefixKeyName == null ? 43 : $prefixKeyName.hashCode());
        final Object $dataKeyName = this.getDataKeyName();
        result = result * PRIME + ($dataKeyName == null ? 43 : $dataKeyName.hashCode());
        final Object $configKeyName = this.getConfigKeyName();
        result = result * PRIME + ($configKeyName == null ? 43 : $configKeyName.hashCode());
        final Object $consumerGroupName = this.getConsumerGroupName();
        result = result * PRIME + ($consumerGroupName == null ? 43 : $consumerGroupName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order, with a null field shown as "null" by string
        // concatenation and no value masked.
        return "RedisProperties(prefixKeyName=" + this.getPrefixKeyName() + ", dataKeyName=" + this.getDataKeyName() + ", configKeyName=" + this.getConfigKeyName() + ", dataRecordsLimit=" + this.getDataRecordsLimit() + ", consumerGroupName=" + this.getConsumerGroupName() + ")";
    }
}
