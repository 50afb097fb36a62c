/*
 * GUI-bucket node that shows a vertical list of "description = value" text lines, one per
 * statistic. addStatistic registers a statistic and fixes its index by insertion order.
 * updateStatistic later refreshes it by that index; the typed overloads only convert the value to
 * a string first. All lines share one font and one StringBuilder owned by the outer node.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.List;

public class NetDebugStats extends Node {
	private List<NetDebugStatsLine> lines = new ArrayList<NetDebugStatsLine>();
	private BitmapFont font;
	private StringBuilder stringBuilder = new StringBuilder();
	
	public NetDebugStats(String name, AssetManager assetManager) {
		super(name);
		if(assetManager == null) {
			throw new NullArgumentException("assetManager");
		}
		setQueueBucket(RenderQueue.Bucket.Gui);
        // Never culled, so the text stays visible regardless of its bounds.
        setCullHint(Spatial.CullHint.Never);
		font = assetManager.loadFont("Interface/Fonts/Console.fnt");
	}
	
	public void addStatistic(String descritpion, String value) {
		if(descritpion==null) {
			throw new NullArgumentException("description");
		}
		NetDebugStatsLine line = new NetDebugStatsLine(descritpion, value);
		lines.add(line);
		// Each new label goes one line height below the previous one: with a line height of 20,
		// the third label sits at y -40.
		line.getLabel().setLocalTranslation(0, -line.getLabel().getLineHeight()*(lines.size()-1), 0);
		attachChild(line.getLabel());
	}
	
	public void addStatistic(String description) {
		addStatistic(description, null);
	}
	
	/**
	 * The index is the insertion order of addStatistic; an unknown index throws from the list.
	 */
	public void updateStatistic(int index, String value) {
		lines.get(index).setValue(value);
		lines.get(index).updateLabel();
	}
	
	public void updateStatistic(int index, Object value) {
		updateStatistic(index, value!=null ? value.toString() : null);
	}
	
	public void updateStatistic(int index, int value) {
		updateStatistic(index, Integer.toString(value));
	}
	
	public void updateStatistic(int index, float value) {
		updateStatistic(index, Float.toString(value));
	}
	
	public void updateStatistic(int index, double value) {
		updateStatistic(index, Double.toString(value));
	}
	
	public void updateStatistic(int index, boolean value) {
		updateStatistic(index, Boolean.toString(value));
	}
	
	public void updateStatistic(int index, short value) {
		updateStatistic(index, Short.toString(value));
	}
	
	public void updateStatistic(int index, byte value) {
		updateStatistic(index, Byte.toString(value));
	}
	
	public float getHeight() {
		// Assumes every line has the first line's height; three lines of height 20 give 60.
		return lines.isEmpty() ? 0 : lines.get(0).getLabel().getLineHeight()*lines.size();
	}
	
	/**
	 * Inner class so it can use the outer font and shared builder; a label stays empty until its
	 * first updateLabel call.
	 */
	private class NetDebugStatsLine {
		private BitmapText label;
		private String description;
		private String value;
		
		public NetDebugStatsLine(String description, String value) {
			if(description==null) {
				throw new NullArgumentException("description");
			}
			this.label = new BitmapText(font);
			this.description = description;
			this.value = value;
		}
		
		public void updateLabel() {
			// The builder is shared across lines, so it is cleared first; a null value leaves just
			// "description = ".
			stringBuilder.setLength(0);
			stringBuilder.append(description).append(" = ");
			if(value != null) {
				stringBuilder.append(value);
			}
			label.setText(stringBuilder);
		}

		public BitmapText getLabel() {
			return label;
		}


		public String getDescription() {
			return description;
		}


		public void setDescription(String description) {
			if(description==null) {
				throw new NullArgumentException("description");
			}
			this.description = description;
		}


		public String getValue() {
			return value;
		}


		public void setValue(String value) {
			this.value = value;
		}
	}
}
