/*
 * Tests run on a PowerNukkit mock level. They check that a saved EntityBlock can be recreated by
 * its stored id once the plugin has loaded, that BriviVel.onExplode turns some blast blocks into
 * thrown EntityBlock entities and leaves the rest in the event, and that a spinning thrown block
 * falls and places its block.
 */
package briviVel;

import cn.nukkit.block.Block;
import cn.nukkit.entity.Entity;
import cn.nukkit.entity.item.EntityPrimedTNT;
import cn.nukkit.event.entity.EntityExplodeEvent;
import cn.nukkit.level.Level;
import cn.nukkit.math.Vector3;
import cn.nukkit.plugin.PluginBase;
import cn.nukkit.plugin.PluginDescription;
import cn.nukkit.utils.Utils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.powernukkit.tests.api.MockLevel;
import org.powernukkit.tests.junit.jupiter.PowerNukkitExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

@ExtendWith(PowerNukkitExtension.class)
class BriviVelTest {

	@MockLevel
	Level level;

	/**
	 * Spawns at (0.5, 9, 0.5); TileID sets the id that getBlock returns.
	 */
	EntityBlock thrown(int id) {
		return new EntityBlock(this.level.getChunk(0, 0, true), Entity.getDefaultNBT(new Vector3(0.5, 9, 0.5)).putInt("TileID", id));
	}

	@Test
	void startRegistersTheThrownBlock() throws Exception {
		// Loads the plugin's main class from plugin.yml so that onLoad registers the entity id
		// that createEntity looks up.
		PluginDescription d = new PluginDescription(Utils.readFile(this.getClass().getResourceAsStream("/plugin.yml")));
		((PluginBase) Class.forName(d.getMain()).newInstance()).onLoad();
		EntityBlock b = this.thrown(45);
		b.saveNBT();
		Entity e = Entity.createEntity(b.namedTag.getString("id"), b.chunk, b.namedTag);
		assertEquals(45, ((EntityBlock) e).getBlock());
	}

	@Test
	void explosionThrowsOnlySolidBlocks() {
		List<Block> blocks = new ArrayList<>();
		for(int id : new int[]{45, 5, 46, 50, 106}) {
			// The five blocks sit along x 0 to 4 at y 4, z 2, each at the list index it gets.
			this.level.setBlock(blocks.size(), 4, 2, Block.get(id), false, false);
			blocks.add(this.level.getBlock(blocks.size(), 4, 2));
		}
		EntityPrimedTNT tnt = new EntityPrimedTNT(this.level.getChunk(0, 0), Entity.getDefaultNBT(new Vector3(2.5, 1, 0.5)));
		EntityExplodeEvent e = new EntityExplodeEvent(tnt, tnt, blocks, 1);
		new BriviVel().onExplode(e);
		// Only entries 2 to 4 stay in the blast list.
		assertEquals(blocks.subList(2, 5), e.getBlockList());
		List<Integer> thrown = new ArrayList<>();
		for(Entity en : this.level.getEntities()) if(en instanceof EntityBlock) {
			thrown.add(((EntityBlock) en).getBlock());
			assertTrue(en.motionY < 1, "a block above the blast is thrown up");
		}
		thrown.sort(null);
		assertEquals(Arrays.asList(5, 45), thrown);
		assertEquals(0, this.level.getBlockIdAt(0, 4, 2));
		assertEquals(0, this.level.getBlockIdAt(1, 4, 2));
	}

	@Test
	void thrownBlockSpinsAndLands() {
		// The floor at y 3 stops the fall, so the block lands at y 4.
		this.level.setBlock(0, 3, 0, Block.get(1), false, false);
		EntityBlock b = this.thrown(45);
		b.motionYaw = 7;
		// Each tick adds motionYaw 7 to yaw; the loop ends when landing closes the entity, or
		// after 199 ticks.
		for(int tick = 1; tick < 200 && !b.isClosed(); tick++) b.onUpdate(tick);
		assertTrue(b.isClosed());
		assertNotEquals(0, b.yaw);
		assertEquals(45, this.level.getBlockIdAt(0, 4, 0));
	}
}
