/*
 * Plain holder for one UHF module profile: a name plus region, power, RF-mode and tactics
 * capability objects, filled through the setters by NLUhfAbilityUtils and read back by
 * NLUhfConfigAbility.
 */
package aidc.uhf.pda.args_comm.ability;

/**
 * 描述说明：超高频模块对设备的能力
 * <p>
 */

public class NLUhfAbility {
    /**
     * Set to the config key by NLUhfAbilityUtils.createConfig, then compared by exact equality and
     * by string order in NLUhfConfigAbility.getAbilityByName.
     */
    private String name;
    private PowerAbility power;
    private RegionAbility region;
    private RfModeAbility rfMode;
    private TacticsAbility tactics;

    public String getName() {
        return name;
    }

    public PowerAbility getPower() {
        return power;
    }

    public RegionAbility getRegion() {
        return region;
    }

    public RfModeAbility getRfMode() {
        return rfMode;
    }

    public TacticsAbility getTactics() {
        return tactics;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(PowerAbility power) {
        this.power = power;
    }

    public void setRegion(RegionAbility region) {
        this.region = region;
    }

    public void setRfMode(RfModeAbility rfMode) {
        this.rfMode = rfMode;
    }

    public void setTactics(TacticsAbility tactics) {
        this.tactics = tactics;
    }
}
