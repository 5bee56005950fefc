package briviVel;

import cn.nukkit.entity.item.EntityFallingBlock;
import cn.nukkit.level.format.FullChunk;
import cn.nukkit.nbt.tag.CompoundTag;

// A falling block thrown by an explosion: it spins by motionYaw and motionPitch each tick
public class EntityBlock extends EntityFallingBlock {

	/**
	 * Degrees added to yaw and pitch every tick. Zero means no spin.
	 */
	public double motionYaw;
	public double motionPitch;

	public EntityBlock(FullChunk chunk, CompoundTag nbt) {
		super(chunk, nbt);
	}

	@Override
	public boolean onUpdate(int currentTick) {
		this.yaw += this.motionYaw;
		this.pitch += this.motionPitch;
		// Spin is applied before the fall logic, so the block still turns on the tick it lands.
		return super.onUpdate(currentTick);
	}

	// The falling block saves no id: without it a chunk reload drops the block
	@Override
	public void saveNBT() {
		super.saveNBT();
		this.namedTag.putString("id", this.getSaveId());
	}
}
