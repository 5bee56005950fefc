/*
 * Makes explosions throw their solid blocks instead of simply destroying them. The entity type
 * "ExplosionBlock" is registered at load, and the listener is registered at enable. On each
 * explosion, every solid, non-TNT, non-flowable block in the list is removed from the world and
 * respawned as a moving EntityBlock. The other blocks are handed back to the event for normal
 * breaking.
 */
package briviVel;

import cn.nukkit.block.Block;
import cn.nukkit.block.BlockFlowable;
import cn.nukkit.entity.Entity;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.EventPriority;
import cn.nukkit.event.Listener;
import cn.nukkit.event.entity.EntityExplodeEvent;
import cn.nukkit.level.Location;
import cn.nukkit.math.NukkitRandom;
import cn.nukkit.math.Vector3;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.nbt.tag.DoubleTag;
import cn.nukkit.nbt.tag.FloatTag;
import cn.nukkit.nbt.tag.ListTag;
import cn.nukkit.plugin.PluginBase;

import java.util.ArrayList;
import java.util.List;

public class BriviVel extends PluginBase implements Listener{

	@Override
	public void onLoad() {
		Entity.registerEntity("ExplosionBlock", EntityBlock.class);
	}
	
	@Override
	public void onEnable() {
		this.getServer().getPluginManager().registerEvents(this, this);
	}
	
	/**
	 * LOW priority runs this before higher-priority listeners, and ignoreCancelled skips
	 * explosions already cancelled.
	 */
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	public void onExplode(EntityExplodeEvent e) {
		List<Block> blocks = new ArrayList<Block>();
		List<Block> newBlocks = new ArrayList<Block>();
		Entity entity = e.getEntity();
		
		for(Block b : e.getBlockList()) blocks.add(b);
		
		NukkitRandom random = new NukkitRandom();
		// Solid blocks are thrown as entities; everything else is destroyed normally
		for(Block b : blocks) if(b.getId() != Block.TNT && !(b instanceof BlockFlowable) && !b.canPassThrough()) {
			// This is the centre of the exploding entity's box; width is used for both x and z
			// offsets.
			Location loc = new Location(entity.x + entity.getWidth() / 2f, entity.y + entity.getHeight() / 2f, entity.z + entity.getWidth() / 2f);
			double x = loc.x - b.x;
			double y = loc.y - b.y;
			double z = loc.z - b.z;
			
			double diff= Math.abs(x) + Math.abs(z);
			
			// Yaw and pitch encode the block-to-centre offset, so getDirectionVector returns a
			// unit vector along it.
			loc.yaw = Math.toDegrees(	-Math.atan2(x / diff, z / diff));
			loc.pitch= y == 0 ? 0 : Math.toDegrees(	-Math.atan2(y, Math.sqrt(x * x + z * z))	);
			Vector3 motion = loc.getDirectionVector();
			// Speed falls with distance: 1.5 blocks away gives 2, 6 blocks gives 0.5.
			motion = motion.multiply(3.0f / b.distance(entity));
			// Unless heading steeply down, lift is added and capped: y 0.2 becomes 1.2, y 0.8
			// becomes 1.5.
			if(motion.y > - 0.5f) {
				motion.y = Math.min(motion.y + 1.0f, 1.5f);
			}
			
			CompoundTag nbt = new CompoundTag().putList(new ListTag<DoubleTag>("Pos")
			.add(new DoubleTag("", ((double) b.x) + 0.5D))
			.add(new DoubleTag("", (double) b.y))
			.add(new DoubleTag("", ((double) b.z) + 0.5D)))
			.putList(new ListTag<DoubleTag>("Motion")
			.add(new DoubleTag("", (double) motion.x + ((double) random.nextRange(0, 1) - 0.5D)))
			.add(new DoubleTag("", (double) motion.y))
			.add(new DoubleTag("", (double) motion.z + ((double) random.nextRange(0, 1) - 0.5D))))
			.putList(new ListTag<FloatTag>("Rotation")
			.add(new FloatTag("", (float) 0))
			.add(new FloatTag("", (float) 0))).putInt("TileID", b.getId())
			.putByte("Data", (int) b.getDamage());
			// The block is cleared before spawning so it is not left in place alongside its thrown
			// copy.
			b.getLevel().setBlock(b, Block.get(Block.AIR));
			EntityBlock fall = new EntityBlock(b.getLevel().getChunk((int) b.x >> 4, (int) b.z >> 4), nbt);
			

			fall.motionYaw = random.nextRange(-10, 10);
			fall.motionPitch = random.nextRange(-10, 10);
			fall.spawnToAll();
		} else newBlocks.add(b);
		
		// Only the unthrown blocks go back to the event.
		e.setBlockList(newBlocks);
	}
}
