/*
 * A creature editor screen that edits a copy of a definition and writes it to storage only on a
 * successful save. The name field, the ID field and a behavior-cycling button sit at the top. The
 * parameter rows below come in number, text and toggle kinds, and each edit is pushed into the
 * working copy at once through the label-keyed applyNumber, applyText and applyToggle switches.
 * layoutRows, renderForm, the click handler and the wheel handler all walk the rows in the same
 * order from the same scroll offset, so boxes, labels and hit areas line up. Saving validates the
 * ID and re-applies every row before writing. It then removes the old file if the ID changed,
 * refreshes textures, broadcasts, and returns to the parent.
 */
package fr.drasator.custom.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.drasator.custom.client.AssetImporter;
import fr.drasator.custom.client.CustomDrasatorRenderer;
import fr.drasator.custom.client.CustomTextureManager;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.def.TextureSlots;
import fr.drasator.custom.def.WarningSettings;
import fr.drasator.custom.io.EntityPackager;
import fr.drasator.custom.net.CustomNetworking;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The creature editor: texture preview and asset import buttons on the left,
 * identity, behavior and a scrollable tuning form on the right.
 */
@OnlyIn(Dist.CLIENT)
public class EntityEditorScreen extends Screen {

    /**
     * Screen that CANCEL, SAVE and m_7379_ switch back to.
     */
    private final Screen parent;
    /**
     * True when no existing definition was given. It picks the title, disables EXPORT and makes
     * save check the ID against every stored entity.
     */
    private final boolean creating;
    /**
     * The copy that all edits land in. Nothing reaches DefinitionStore until save() succeeds.
     */
    private final CustomEntityDefinition working;
    /**
     * Null when creating. save() uses it to let an entity keep its own ID and to delete the old
     * file after a rename.
     */
    private final String originalId;

    private EditBox nameField;
    private EditBox idField;
    /**
     * Cleared and refilled on every rebuild of the widgets. Its order is both the on-screen order
     * and the order every layout and hit-test loop walks.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Mirrors working.behavior(). Row visibility, texture slots and the locked base entity label
     * all read this field, so changing it updates them on the next frame.
     */
    private BehaviorType behavior;
    private float ticks = 0f;

    // Vertical scroll of the parameter rows (mouse wheel).
    private int scroll = 0;

    private String status = "";
    private int statusColor = HorrorTheme.TEXT_DIM;
    /**
     * Ticks left before the status line clears. setStatus sets it to 160, which is 8 seconds at 20
     * ticks per second.
     */
    private int statusTimer = 0;

    // IDs only auto-track the name while it is untouched.
    private boolean idEditedManually = false;

    // Preview zoom (1 = fit) and the currently previewed texture slot.
    private float previewZoom = 1f;
    /**
     * Index into TextureSlots.forBehavior(behavior). It is reset to 0 when the behavior changes,
     * and currentSlot clamps it anyway.
     */
    private int slotIndex = 0;
    /**
     * Stays null until the widgets are first built. The behavior button's callback checks for that
     * before relabelling it.
     */
    private HorrorButton slotButton;

    /**
     * Left edge of the right-hand form. Drawing, the scissor areas and click and scroll hit tests
     * all offset from it.
     */
    private static final int FORM_X = 250;
    /**
     * Vertical step per visible row. Hidden rows take no space because every loop adds it only for
     * visible rows.
     */
    private static final int ROW_H = 22;

    /**
     * One form line. A number row has a box and isText false, a text row has a box and isText
     * true, and a toggle row has no box and toggle true. The label is also the key the apply
     * switches match on, so renaming a label without its case string silently stops that field
     * from saving.
     */
    private final class Row {
        final String label;
        final BehaviorType.Param gate;   // null = always applicable
        final EditBox box;                // numeric/text fields
        final boolean toggle;             // boolean rows
        boolean toggleValue;
        final String tooltip;             // shown for the hovered row
        boolean isText = false;            // text rows bypass numeric parsing

        Row(String label, BehaviorType.Param gate, EditBox box, boolean toggle,
            boolean toggleValue, String tooltip) {
            this.label = label;
            this.gate = gate;
            this.box = box;
            this.toggle = toggle;
            this.toggleValue = toggleValue;
            this.tooltip = tooltip;
        }

        /**
         * Reads the outer behavior field live, so cycling the behavior shows or hides gated rows
         * without rebuilding them.
         */
        boolean visible() {
            return gate == null || behavior.supports(gate);
        }
    }

    /**
     * STALKER only matters when existing is null; otherwise the copy keeps its own behavior.
     */
    public EntityEditorScreen(Screen parent, CustomEntityDefinition existing) {
        this(parent, existing, BehaviorType.STALKER);
    }

    /** @param startBehavior used only when creating a new entity. */
    public EntityEditorScreen(Screen parent, CustomEntityDefinition existing,
                              BehaviorType startBehavior) {
        // m_237113_ builds a literal text component, here the screen title chosen by whether an
        // entity is being created.
        super(Component.m_237113_(existing == null ? "Create Entity" : "Edit Entity"));
        this.parent = parent;
        this.creating = existing == null;
        // Edit a copy so cancelling leaves the stored definition untouched.
        this.working = existing == null
                ? new CustomEntityDefinition("new_entity", "New Entity", startBehavior)
                : CustomEntityDefinition.fromJson(existing.toJson());
        // New entities take the base entity from startBehavior, since the constructor call above
        // does not set it.
        if (existing == null) {
            this.working.setBaseEntity(startBehavior.defaultBaseEntity());
        }
        this.originalId = existing == null ? null : existing.id();
        this.behavior = working.behavior();
        // Editing an existing entity must never silently retarget its file.
        this.idEditedManually = existing != null;
    }

    /**
     * Builds every widget from scratch. rows is cleared first so a rebuild does not stack
     * duplicate rows on top of the old ones.
     */
    @Override
    protected void m_7856_() {
        rows.clear();

        // Width of the form column. For example, with f_96543_ = 640, formW = 640 - 250 - 24 =
        // 366, and the name and ID boxes get 366 - 90 = 276.
        int formW = this.f_96543_ - FORM_X - 24;

        // --- identity ---
        nameField = new EditBox(this.f_96547_, FORM_X + 90, 44, formW - 90, 16,
                Component.m_237113_("Name"));
        nameField.m_94182_(false);
        nameField.m_94199_(48);
        // The initial value is set before the responder is attached, so filling in the box does
        // not rename anything or rewrite the ID.
        nameField.m_94144_(working.displayName());
        // While the ID is still linked to the name, every keystroke writes the sanitized name into
        // idField. That in turn fires idField's responder and updates working's ID too.
        nameField.m_94151_(text -> {
            working.setDisplayName(text);
            if (!idEditedManually) idField.m_94144_(CustomEntityDefinition.sanitizeId(text));
        });
        this.m_142416_(nameField);

        idField = new EditBox(this.f_96547_, FORM_X + 90, 66, formW - 90, 16,
                Component.m_237113_("ID"));
        idField.m_94182_(false);
        idField.m_94199_(48);
        idField.m_94144_(working.id());
        // Stores the raw text. Sanitizing happens only in save() and the import actions.
        idField.m_94151_(text -> working.setId(text));
        this.m_142416_(idField);

        this.m_142416_(new HorrorButton(FORM_X + 90, 85, formW - 90, 18,
                Component.m_237113_(behavior.displayName().toUpperCase(Locale.ROOT)),
                HorrorButton.Style.NORMAL, b -> {
            // Steps to the next behavior in declaration order. The modulo wraps the last one back
            // to the first.
            BehaviorType[] all = BehaviorType.values();
            behavior = all[(behavior.ordinal() + 1) % all.length];
            working.setBehavior(behavior);
            // Overwrites the base entity with the new behavior's default. This is why the form can
            // show behavior.defaultBaseEntity() as the locked value.
            working.setBaseEntity(behavior.defaultBaseEntity());
            // Reset the slot cycle to the new profile's primary slot.
            slotIndex = 0;
            // Resets the slot button label too, because the new behavior may have a different slot
            // list.
            if (slotButton != null) slotButton.m_93666_(
                    Component.m_237113_("SLOT: " + TextureSlots.label(currentSlot())));
            b.m_93666_(Component.m_237113_(behavior.displayName().toUpperCase(Locale.ROOT)));
            setStatus(behavior.description(), HorrorTheme.TEXT_DIM);
        }));

        // --- parameter rows ---
        buildRows(formW);

        // --- preview panel controls ---
        slotButton = new HorrorButton(20, 210, 210, 18,
                Component.m_237113_("SLOT: " + TextureSlots.label(currentSlot())),
                HorrorButton.Style.NORMAL, b -> {
            // Wraps around the slot list of the current behavior, e.g. with three slots: 0, 1, 2,
            // 0.
            String[] slots = TextureSlots.forBehavior(behavior);
            slotIndex = (slotIndex + 1) % slots.length;
            b.m_93666_(Component.m_237113_("SLOT: " + TextureSlots.label(currentSlot())));
        });
        this.m_142416_(slotButton);

        // --- asset import ---
        this.m_142416_(new HorrorButton(20, 232, 210, 20,
                Component.m_237113_("IMPORT PNG"), HorrorButton.Style.PRIMARY,
                b -> importTexture()));

        // Frames and sound buttons share the 210-pixel width of the preview column as two
        // 102-pixel halves with a 6-pixel gap.
        this.m_142416_(new HorrorButton(20, 256, 102, 18,
                Component.m_237113_("FRAMES..."), HorrorButton.Style.NORMAL, b -> importFrames()));
        this.m_142416_(new HorrorButton(128, 256, 102, 18,
                Component.m_237113_("SOUND..."), HorrorButton.Style.NORMAL, b -> importSound()));

        // --- footer ---
        int footY = this.f_96544_ - 26;
        this.m_142416_(new HorrorButton(20, footY, 90, 20,
                Component.m_237113_("CANCEL"), HorrorButton.Style.GHOST, b -> this.f_96541_.m_91152_(parent)));
        // Exports the working copy as it stands now, including unsaved live edits. It is only
        // enabled when editing an existing entity.
        this.m_142416_(new HorrorButton(118, footY, 90, 20,
                Component.m_237113_("EXPORT"), HorrorButton.Style.NORMAL, b -> {
            EntityPackager.Result r =
                    EntityPackager.export(working);
            setStatus(r.message, r.ok ? HorrorTheme.GREEN_OK : HorrorTheme.BLOOD_BRIGHT);
        }).setEnabledState(!creating));
        // Right-aligned: starts 130 pixels from f_96543_ and ends 20 pixels short of it.
        this.m_142416_(new HorrorButton(this.f_96543_ - 130, footY, 110, 20,
                Component.m_237113_("SAVE"), HorrorButton.Style.PRIMARY, b -> save()));
    }

    /**
     * Creates every row in display order. Boxes start at y = 0 and are placed later by layoutRows.
     * Rows with a null gate are always shown; gated ones only when the behavior supports that
     * Param.
     */
    private void buildRows(int formW) {
        int boxX = FORM_X + 130;
        // Box width never drops below 60. For example, formW 366 gives 236, and formW 150 gives
        // max(60, 20) = 60.
        int boxW = Math.max(60, formW - 130);
        addNumberRow("Speed", BehaviorType.Param.SPEED, boxX, boxW, working.speed(),
                "Movement speed attribute. 0.3 is a normal walk.");
        addNumberRow("Health", BehaviorType.Param.HEALTH, boxX, boxW, working.health(),
                "Max health in half-hearts.");
        addNumberRow("Damage", BehaviorType.Param.DAMAGE, boxX, boxW, working.damage(),
                "Damage per hit.");
        addNumberRow("Detection range", BehaviorType.Param.DETECTION, boxX, boxW, working.detectionRange(),
                "How far away it notices a player, in blocks.");
        addNumberRow("Despawn (ticks)", BehaviorType.Param.DESPAWN, boxX, boxW, working.despawnWhenUnseenTicks(),
                "Ticks unseen before it gives up. 20 ticks = 1 second.");
        addNumberRow("Render height", null, boxX, boxW, working.renderHeight(),
                "On-screen height in blocks. Width follows the PNG's shape.");
        addNumberRow("Size", null, boxX, boxW, working.scale(),
                "Overall size multiplier. 1 = normal, 2 = twice as big, 0.5 = half. Keeps proportions.");
        addNumberRow("Opacity", null, boxX, boxW, working.opacity(),
                "1 = solid, 0.5 = half see-through, 0 = invisible.");
        // Shares the SPAWN gate with the Natural spawning toggle, so both appear or vanish
        // together.
        addNumberRow("Spawn chance", BehaviorType.Param.SPAWN, boxX, boxW, working.spawn().chance(),
                "Chance per check, 0 to 1. Checked every 2 seconds per player.");
        addToggleRow("Jumpscare", BehaviorType.Param.JUMPSCARE, working.jumpscareEnabled(),
                "Play the jumpscare clip and sound when it strikes.");
        addToggleRow("Teleport", BehaviorType.Param.TELEPORT, working.teleportEnabled(),
                "Blink between positions instead of walking.");
        addToggleRow("Breaks blocks", BehaviorType.Param.BREAKS_BLOCKS, working.breaksBlocks(),
                "Allowed to break through blocks that stand in the way.");
        addToggleRow("Full bright", null, working.fullBright(),
                "Always render at full brightness, ignoring world light.");
        addToggleRow("Natural spawning", BehaviorType.Param.SPAWN, working.spawn().enabled(),
                "Let it appear on its own. Off means test spawns only.");
        addToggleRow("Enabled", null, working.enabled(),
                "Turn the whole creature on or off without deleting it.");

        // Potion effect.
        addTextRow("Effect", boxX, boxW, working.effectId(),
                "Potion effect id, e.g. minecraft:darkness or minecraft:blindness. Blank = none.");
        addNumberRow("Effect seconds", null, boxX, boxW, working.effectSeconds(),
                "How long the effect lasts.");
        addNumberRow("Effect level", null, boxX, boxW, working.effectAmplifier(),
                "Amplifier. 0 is level I, 1 is level II.");
        addNumberRow("Effect radius", null, boxX, boxW, working.effectRadius(),
                "Players within this many blocks are affected.");

        // On-screen event.
        addTextRow("Title", boxX, boxW, working.titleText(), "Big on-screen text. Use & for colour, e.g. &4RUN.");
        addTextRow("Subtitle", boxX, boxW, working.subtitleText(), "Smaller line under the title.");
        addTextRow("Chat message", boxX, boxW, working.chatMessage(), "Sent to chat. Use & for colour codes.");
        addTextRow("Trigger", boxX, boxW, working.presentationTrigger(),
                "When it fires: on_spawn, on_player_detected, on_chase, on_attack, on_despawn.");

        // On-screen warning text and camera shake.
        WarningSettings w = working.warning();
        addToggleRow("Warning text", null, w.enabled(),
                "Show a shaking warning on screen when this creature notices you.");
        addTextRow("Warning", boxX, boxW, w.text(), "The words on screen, e.g. DO NOT HIDE JUST RUN !");
        // Colours are shown as hex through toHex and read back in applyText through parseColor,
        // which falls back to a default when the text cannot be read.
        addTextRow("Warning color", boxX, boxW, WarningSettings.toHex(w.color()),
                "Main colour as hex, e.g. #FF2020.");
        addTextRow("Warning shadow", boxX, boxW, WarningSettings.toHex(w.shadowColor()),
                "Offset shadow colour behind the text, e.g. #990000.");
        addTextRow("Warning font", boxX, boxW, w.font().id(),
                "default, runic (enchanting table), or illager.");
        addNumberRow("Shake X", null, boxX, boxW, w.shakeX(),
                "Sideways shake in pixels. Don'tCry uses 3.");
        addNumberRow("Shake Y", null, boxX, boxW, w.shakeY(),
                "Vertical shake in pixels. Don'tCry uses 2.");
        addNumberRow("Shake speed", null, boxX, boxW, w.shakeSpeed(),
                "Multiplier on the shake rate. 1 = the original rhythm.");
        addNumberRow("Glitch", null, boxX, boxW, w.glitch(),
                "0 to 1. How much of the text corrupts into noise.");
        addNumberRow("Warning size", null, boxX, boxW, w.scale(),
                "Text size multiplier. 1 = normal.");
        addNumberRow("Warning height", null, boxX, boxW, w.yOffset(),
                "Pixels up from the bottom of the screen. Don'tCry uses 58.");
        addNumberRow("Camera shake", null, boxX, boxW, w.cameraShake(),
                "0 to 1. Shakes the player's view while this creature is active.");
        addTextRow("Warning on", boxX, boxW, w.showOn(),
                "Which state shows it: detected, chase, or jumpscare.");
    }

    /**
     * Number rows accept only text matching -?\d*\.?\d*. For example, "-1.5" and "." pass, "1e3"
     * and "1,5" are refused. Partial input such as "-" is allowed while typing; parse returns the
     * fallback for it.
     */
    private void addNumberRow(String label, BehaviorType.Param gate, int x, int w, double value, String tip) {
        EditBox box = new EditBox(this.f_96547_, x, 0, w, 14, Component.m_237113_(label));
        box.m_94182_(false);
        box.m_94199_(12);
        box.m_94144_(trim(value));
        box.m_94153_(text -> text.isEmpty() || text.matches("-?\\d*\\.?\\d*"));
        // Each accepted keystroke is written into working at once through the label switch.
        box.m_94151_(text -> applyNumber(label, box));
        rows.add(new Row(label, gate, box, false, false, tip));
        this.m_142416_(box);
    }

    /**
     * Toggles get no widget; renderForm draws them and m_6375_ hit-tests and flips them.
     */
    private void addToggleRow(String label, BehaviorType.Param gate, boolean value, String tip) {
        rows.add(new Row(label, gate, null, true, value, tip));
    }

    /** Free-text row, e.g. for potion effect ids. */
    private void addTextRow(String label, int x, int w, String value, String tip) {
        EditBox box = new EditBox(this.f_96547_, x, 0, w, 14, Component.m_237113_(label));
        box.m_94182_(false);
        box.m_94199_(128);
        box.m_94144_(value == null ? "" : value);
        box.m_94151_(text -> applyText(label, text));
        Row row = new Row(label, null, box, false, false, tip);
        row.isText = true;
        rows.add(row);
        this.m_142416_(box);
    }

    /**
     * Shows whole numbers without a decimal part and everything else rounded to three places. For
     * example, 20.0 becomes "20" and 0.12345 becomes "0.123". Infinite values go to the rounding
     * branch.
     */
    private static String trim(double v) {
        return v == Math.floor(v) && !Double.isInfinite(v)
                ? String.valueOf((long) v) : String.valueOf(Math.round(v * 1000.0) / 1000.0);
    }

    /**
     * Blank or unparsable text, such as "-" or ".", returns the fallback. Every caller passes the
     * field's current value as the fallback, so the setting stays as it was.
     */
    private double parse(EditBox box, double fallback) {
        try {
            String s = box.m_94155_().trim();
            return s.isEmpty() ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The texture slot currently selected for preview and import. */
    private String currentSlot() {
        String[] slots = TextureSlots.forBehavior(behavior);
        // Clamps slotIndex into the array's range before indexing.
        return slots[Math.max(0, Math.min(slotIndex, slots.length - 1))];
    }

    // --- asset actions ---

    /** Import one sprite sheet/texture into the current slot. */
    private void importTexture() {
        String id = idField.m_94155_().trim();
        if (id.isEmpty()) {
            setStatus("Give the entity an ID first.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        String slot = currentSlot();
        AssetImporter.pickImages(false, files -> {
            if (files.isEmpty()) return;
            AssetImporter.Result r = AssetImporter.importTexture(
                    CustomEntityDefinition.sanitizeId(id), files.get(0));
            if (r.ok) {
                working.setTextureSlot(slot, r.relativePath);
                // A primary-slot import also becomes the main texture and removes any idle
                // animation, so the static image is what gets shown.
                if (TextureSlots.isPrimary(slot)) {
                    working.setTexture(r.relativePath);
                    working.animations().remove("idle"); // static asset wins
                }
                setStatus(r.message + "  ->  " + TextureSlots.label(slot), HorrorTheme.GREEN_OK);
            } else {
                setStatus(r.message, HorrorTheme.BLOOD_BRIGHT);
            }
        });
    }

    /** Import animation frames as the looping "idle" animation. */
    private void importFrames() {
        String id = CustomEntityDefinition.sanitizeId(idField.m_94155_().trim());
        if (id.isEmpty()) {
            setStatus("Give the entity an ID first.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        AssetImporter.pickImages(true, files -> {
            if (files.isEmpty()) return;
            List<String> frames = new ArrayList<>();
            for (Path f : files) {
                AssetImporter.Result r = AssetImporter.importTexture(id, f);
                if (r.ok) frames.add(r.relativePath);
            }
            if (frames.isEmpty()) {
                setStatus("None of those files could be imported.", HorrorTheme.BLOOD_BRIGHT);
                return;
            }
            // Plain string order, so "f10.png" sorts before "f2.png"; names need zero padding to
            // keep numeric order.
            frames.sort(String::compareTo);
            working.animations().put("idle",
                    new AnimationDef(frames, 10f, AnimationDef.Mode.LOOP));
            working.setTexture(frames.get(0));
            setStatus("Imported " + frames.size() + " frame(s) as the idle animation.", HorrorTheme.GREEN_OK);
        });
    }

    /**
     * Imports only the first chosen file and stores it under the "ambient" key, replacing any
     * earlier ambient sound.
     */
    private void importSound() {
        String id = CustomEntityDefinition.sanitizeId(idField.m_94155_().trim());
        if (id.isEmpty()) {
            setStatus("Give the entity an ID first.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        AssetImporter.pickSounds(files -> {
            if (files.isEmpty()) return;
            AssetImporter.Result r = AssetImporter.importSound(id, files.get(0));
            if (r.ok) {
                working.sounds().put("ambient", r.relativePath);
                setStatus(r.message + " (slot: ambient)", HorrorTheme.GREEN_OK);
            } else {
                setStatus(r.message, HorrorTheme.BLOOD_BRIGHT);
            }
        });
    }

    /**
     * Order matters. The sanitized ID is validated, protected IDs are refused, and a clash is
     * checked only when creating or renaming, so re-saving an entity under its own ID does not
     * clash with itself. Then every row is re-applied, the file is written, and the old file is
     * deleted only after that write succeeds.
     */
    private void save() {
        String id = CustomEntityDefinition.sanitizeId(idField.m_94155_());
        if (id.isEmpty() || "unnamed".equals(id)) {
            setStatus("That ID is not usable. Try letters and numbers.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        // Never let the editor overwrite one of the original creatures.
        if (DefinitionStore.isProtectedId(id)) {
            setStatus("'" + id + "' is an original Don'tCry creature and is reserved. Pick another ID.",
                    HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        if ((creating || !id.equals(originalId)) && DefinitionStore.exists(id)) {
            setStatus("An entity with ID '" + id + "' already exists.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }

        working.setId(id);
        // A blank name falls back to the ID.
        working.setDisplayName(nameField.m_94155_().trim().isEmpty() ? id : nameField.m_94155_().trim());
        working.setBehavior(behavior);
        // Walks all rows, hidden ones included, so every stored field matches its row even where
        // no live responder fired.
        for (Row row : rows) {
            if (row.toggle) applyToggle(row.label, row.toggleValue);
            else if (row.box != null && row.isText) applyText(row.label, row.box.m_94155_());
            else if (row.box != null) applyNumber(row.label, row.box);
        }

        if (!DefinitionStore.save(working)) {
            setStatus("Could not write the definition file.", HorrorTheme.BLOOD_BRIGHT);
            return;
        }
        // Runs after a successful write, so a failed save never loses the old file.
        if (!creating && originalId != null && !originalId.equals(id)) {
            DefinitionStore.delete(originalId, false); // id changed: drop the old file
        }
        CustomTextureManager.invalidateAll();
        // Texture caches are invalidated and the change is broadcast before leaving, so the new
        // definition is used right away.
        CustomNetworking.broadcastIfHosting();
        this.f_96541_.m_91152_(parent);
    }

    /**
     * Matches on the row label. An unknown label does nothing. The (int) casts truncate: 2.9 ticks
     * becomes 2, and a level of 1.7 becomes amplifier 1.
     */
    private void applyNumber(String label, EditBox box) {
        switch (label) {
            case "Speed" -> working.setSpeed(parse(box, working.speed()));
            case "Health" -> working.setHealth(parse(box, working.health()));
            case "Damage" -> working.setDamage(parse(box, working.damage()));
            case "Detection range" -> working.setDetectionRange(parse(box, working.detectionRange()));
            case "Despawn (ticks)" -> working.setDespawnWhenUnseenTicks((int) parse(box, working.despawnWhenUnseenTicks()));
            case "Render height" -> working.setRenderHeight((float) parse(box, working.renderHeight()));
            case "Spawn chance" -> working.spawn().setChance(parse(box, working.spawn().chance()));
            case "Effect seconds" -> working.setEffectSeconds(parse(box, working.effectSeconds()));
            case "Effect level" -> working.setEffectAmplifier((int) parse(box, working.effectAmplifier()));
            case "Effect radius" -> working.setEffectRadius(parse(box, working.effectRadius()));
            case "Size" -> working.setScale((float) parse(box, working.scale()));
            case "Opacity" -> working.setOpacity((float) parse(box, working.opacity()));
            case "Shake X" -> working.warning().setShakeX((float) parse(box, working.warning().shakeX()));
            case "Shake Y" -> working.warning().setShakeY((float) parse(box, working.warning().shakeY()));
            case "Shake speed" -> working.warning().setShakeSpeed((float) parse(box, working.warning().shakeSpeed()));
            case "Glitch" -> working.warning().setGlitch((float) parse(box, working.warning().glitch()));
            case "Warning size" -> working.warning().setScale((float) parse(box, working.warning().scale()));
            case "Warning height" -> working.warning().setYOffset((int) parse(box, working.warning().yOffset()));
            case "Camera shake" -> working.warning().setCameraShake((float) parse(box, working.warning().cameraShake()));
            default -> { }
        }
    }

    /**
     * Text values are stored as typed, except colours, which fall back to their defaults when
     * unreadable, and the font, which is looked up through FontStyle.byId.
     */
    private void applyText(String label, String value) {
        switch (label) {
            case "Effect" -> working.setEffectId(value);
            case "Title" -> working.setTitleText(value);
            case "Subtitle" -> working.setSubtitleText(value);
            case "Chat message" -> working.setChatMessage(value);
            case "Trigger" -> working.setPresentationTrigger(value);
            case "Warning" -> working.warning().setText(value);
            case "Warning color" -> working.warning().setColor(
                    WarningSettings.parseColor(value, 0xFF2020));
            case "Warning shadow" -> working.warning().setShadowColor(
                    WarningSettings.parseColor(value, 0x990000));
            case "Warning font" -> working.warning().setFont(
                    WarningSettings.FontStyle.byId(value));
            case "Warning on" -> working.warning().setShowOn(value);
            default -> { }
        }
    }

    /**
     * Same label-dispatch scheme as applyNumber, for the boolean rows.
     */
    private void applyToggle(String label, boolean value) {
        switch (label) {
            case "Jumpscare" -> working.setJumpscareEnabled(value);
            case "Teleport" -> working.setTeleportEnabled(value);
            case "Breaks blocks" -> working.setBreaksBlocks(value);
            case "Full bright" -> working.setFullBright(value);
            case "Natural spawning" -> working.spawn().setEnabled(value);
            case "Enabled" -> working.setEnabled(value);
            case "Warning text" -> working.warning().setEnabled(value);
            default -> { }
        }
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
        statusTimer = 160;
    }

    // --- rendering ---

    @Override
    public void m_86600_() {
        ticks += 1f;
        if (statusTimer > 0 && --statusTimer == 0) status = "";
        // Also run per tick so boxes stay placed and hidden correctly after a behavior change,
        // even between frames.
        layoutRows();
    }

    /** Position the parameter boxes, apply scroll, and hide filtered rows. */
    private void layoutRows() {
        int y = 150 - scroll;
        for (Row row : rows) {
            boolean vis = row.visible();
            if (row.box != null) {
                row.box.f_93624_ = vis && y > 140 && y < this.f_96544_ - 40;
                row.box.f_93623_ = row.box.f_93624_;
                if (vis) row.box.m_253211_(y + 3);
            }
            if (vis) y += ROW_H;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Re-run before drawing so the boxes drawn by super match the current scroll offset this
        // frame.
        layoutRows();
        HorrorTheme.background(g, this.f_96543_, this.f_96544_);

        // Title bar.
        g.m_280056_(this.f_96547_, creating ? "CREATE ENTITY" : "EDIT ENTITY", 20, 14,
                HorrorTheme.PURPLE, false);
        g.m_280509_(0, 28, this.f_96543_, 29, HorrorTheme.BORDER);

        renderPreview(g);
        renderForm(g, mouseX, mouseY);

        // Widgets are drawn after the panels so they sit on top, and the status strip is drawn
        // afterwards so it overlays them.
        super.m_88315_(g, mouseX, mouseY, partialTick); // draw widgets (buttons, boxes)

        if (!status.isEmpty()) {
            // Translucent strip 12 pixels tall, just above the footer buttons.
            g.m_280509_(0, this.f_96544_ - 44, this.f_96543_, this.f_96544_ - 32, 0xCC0A0812);
            HorrorTheme.centered(g, this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 42, statusColor);
        }
    }

    /**
     * Draws a 210 by 160 panel at (20, 40): a checkerboard, the selected slot's sprite fitted and
     * zoomed, a footer with source and size, and the zoom level above it.
     */
    private void renderPreview(GuiGraphics g) {
        int x = 20, y = 40, w = 210, h = 160;
        HorrorTheme.panel(g, x, y, w, h, 0xFF07060D, HorrorTheme.BORDER);
        HorrorTheme.corners(g, x, y, w, h, 8, HorrorTheme.PURPLE_DIM);

        // Checkerboard backdrop showing the PNG's transparency.
        int cell = 8;
        for (int cy = y + 1; cy < y + h - 1; cy += cell) {
            for (int cx = x + 1; cx < x + w - 1; cx += cell) {
                // Alternates by the parity of the cell's column plus row index, so neighbouring
                // cells differ.
                boolean alt = ((cx - x) / cell + (cy - y) / cell) % 2 == 0;
                g.m_280509_(cx, cy, Math.min(cx + cell, x + w - 1),
                        Math.min(cy + cell, y + h - 1), alt ? 0xFF121019 : 0xFF0C0A12);
            }
        }

        // Sprite for the selected slot, fitted to the panel and zoomed.
        String slot = currentSlot();
        boolean custom = working.textureSlot(slot) != null;
        CustomTextureManager.Sprite sprite = CustomDrasatorRenderer.previewSlot(working, slot);
        // Scale that fits the sprite inside a 186 by 126 area. For a 64 by 128 sprite: min(186/64,
        // 126/128) = 0.984, giving 63 by 126 at zoom 1, or 126 by 252 at zoom 2, clipped by the
        // scissor.
        float fit = Math.min((float) (w - 24) / sprite.width(),
                (float) (h - 34) / sprite.height());
        int pw = Math.max(1, (int) (sprite.width() * fit * previewZoom));
        int ph = Math.max(1, (int) (sprite.height() * fit * previewZoom));
        // Clip stops 14 pixels above the bottom so a zoomed sprite cannot cover the footer strip.
        g.m_280588_(x + 1, y + 1, x + w - 1, y + h - 14); // scissor: no over-draw
        RenderSystem.enableBlend();
        // Centres the scaled image in the clip area and draws the whole texture region.
        g.m_280411_(sprite.location(), x + (w - pw) / 2, y + (h - 14 - ph) / 2, pw, ph,
                0, 0, sprite.width(), sprite.height(), sprite.width(), sprite.height());
        RenderSystem.disableBlend();
        g.m_280618_();

        // Footer strip with texture source and dimensions.
        g.m_280509_(x + 1, y + h - 13, x + w - 1, y + h - 1, 0xCC08060F);
        // "custom" means working has its own path for this slot; otherwise the renderer supplied
        // the template default.
        g.m_280056_(this.f_96547_, custom ? "§dcustom" : "§8template default",
                x + 5, y + h - 11, HorrorTheme.TEXT_FAINT, false);
        String dims = sprite.width() + "x" + sprite.height();
        g.m_280056_(this.f_96547_, dims, x + w - 5 - this.f_96547_.m_92895_(dims),
                y + h - 11, HorrorTheme.TEXT_FAINT, false);

        // For example, previewZoom 1.15 prints "115% (scroll to zoom)".
        String zoomText = String.format(Locale.ROOT, "%.0f%% (scroll to zoom)", previewZoom * 100);
        g.m_280056_(this.f_96547_, zoomText, x, y - 10, HorrorTheme.TEXT_FAINT, false);
    }

    /**
     * Must start at 150 minus scroll and step ROW_H per visible row exactly as layoutRows does, or
     * labels and boxes drift apart.
     */
    private void renderForm(GuiGraphics g, int mouseX, int mouseY) {
        int labelX = FORM_X;
        g.m_280056_(this.f_96547_, "Name", labelX, 46, HorrorTheme.TEXT_DIM, false);
        // Width works out to formW - 82, running from 4 pixels before the box to 4 pixels past its
        // right end.
        underline(g, FORM_X + 86, 42, this.f_96543_ - FORM_X - 24 - 86 + 4, nameField != null && nameField.m_93696_());
        g.m_280056_(this.f_96547_, "ID", labelX, 68, HorrorTheme.TEXT_DIM, false);
        underline(g, FORM_X + 86, 64, this.f_96543_ - FORM_X - 24 - 86 + 4, idField != null && idField.m_93696_());

        g.m_280056_(this.f_96547_, "Behavior", labelX, 90, HorrorTheme.TEXT_DIM, false);

        // Read-only base entity, set by the chosen behavior.
        g.m_280056_(this.f_96547_, "Base Entity", labelX, 112, HorrorTheme.TEXT_DIM, false);
        // Shows the behavior's default, not working's stored base entity. They agree after a
        // behavior change, which resets the stored value.
        g.m_280056_(this.f_96547_, behavior.defaultBaseEntity(), FORM_X + 90, 112, HorrorTheme.PURPLE, false);
        g.m_280056_(this.f_96547_, "(locked)", FORM_X + 90 + this.f_96547_.m_92895_(behavior.defaultBaseEntity()) + 6,
                112, HorrorTheme.TEXT_FAINT, false);
        g.m_280509_(FORM_X, 138, this.f_96543_ - 24, 139, HorrorTheme.BORDER);
        g.m_280056_(this.f_96547_, "PARAMETERS", FORM_X, 128, HorrorTheme.PURPLE, false);

        // Visible, scrollable parameter rows (EditBox positions come from
        // layoutRows so wheel-scrolling moves widgets and rules together).
        g.m_280588_(FORM_X - 4, 144, this.f_96543_, this.f_96544_ - 46);
        int y = 150 - scroll;
        String hoverTip = null;
        for (Row row : rows) {
            if (!row.visible()) continue;
            // Hover band is 18 pixels per 22-pixel row, leaving a gap so adjacent rows do not both
            // count as hovered.
            boolean hover = mouseY >= y && mouseY < y + ROW_H - 4 && mouseX > FORM_X - 4;
            if (hover) {
                g.m_280509_(FORM_X - 4, y - 2, this.f_96543_ - 20, y + ROW_H - 6, 0x18FFFFFF);
                hoverTip = row.tooltip;
            }
            g.m_280056_(this.f_96547_, row.label, FORM_X, y + 3, hover ? HorrorTheme.TEXT : HorrorTheme.TEXT_DIM, false);
            if (row.toggle) {
                // Pill geometry, x from FORM_X + 130 with width 46 and height 14, must match the
                // hit test in m_6375_.
                int bx = FORM_X + 130, bw = 46;
                boolean on = row.toggleValue;
                HorrorTheme.panel(g, bx, y, bw, 14,
                        on ? 0xFF1B3A28 : 0xFF2A1520, on ? HorrorTheme.GREEN_OK : 0xFF5C1B1B);
                HorrorTheme.centered(g, this.f_96547_, on ? "ON" : "OFF", bx + bw / 2, y + 3,
                        on ? HorrorTheme.GREEN_OK : 0xFFB86A6A);
            } else {
                int boxX = FORM_X + 130;
                // Same width formula as boxW in buildRows, so the underline spans the box.
                int w = Math.max(60, this.f_96543_ - FORM_X - 24 - 130);
                underline(g, boxX - 4, y + 14, w + 8,
                        row.box != null && row.box.m_93696_());
            }
            y += ROW_H;
        }
        g.m_280618_();
        // Drawn after the clip is removed, so the tooltip can sit below the row area.
        if (hoverTip != null) {
            g.m_280509_(FORM_X - 4, this.f_96544_ - 62, this.f_96543_ - 20, this.f_96544_ - 48, 0xCC0A0812);
            g.m_280056_(this.f_96547_, hoverTip, FORM_X, this.f_96544_ - 59, HorrorTheme.TEXT_FAINT, false);
        }
    }

    private void underline(GuiGraphics g, int x, int y, int w, boolean focused) {
        g.m_280509_(x, y, x + w, y + 1, focused ? HorrorTheme.PURPLE : HorrorTheme.BORDER);
    }

    /**
     * Checks run before the widgets see the click. A toggle hit is handled here and returns true,
     * so nothing underneath also reacts to it.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Lose the "follow the name" link as soon as the user clicks the
        // ID field once — after that the ID is theirs.
        if (idField != null && idField.m_5953_(mouseX, mouseY)) idEditedManually = true;
        // Clicking a boolean row toggles it directly.
        if (button == 0 && mouseX > FORM_X - 4 && mouseY > 144 && mouseY < this.f_96544_ - 46) {
            // Mirrors the y walk in renderForm, so the hit area is where the pill was drawn.
            int y = 150 - scroll;
            for (Row row : rows) {
                if (!row.visible()) continue;
                if (row.toggle && mouseX >= FORM_X + 130 && mouseX < FORM_X + 130 + 46
                        && mouseY >= y && mouseY < y + 14) {
                    row.toggleValue = !row.toggleValue;
                    applyToggle(row.label, row.toggleValue);
                    return true;
                }
                y += ROW_H;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The left region x < 240, y < 210 zooms the preview by 0.15 per wheel step, clamped to 0.25
     * to 4. For example, 1.0 becomes 1.15 after one step up. Anywhere else below y = 144 scrolls
     * the rows.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Preview panel: zoom. Parameter area: scroll.
        if (mouseX < 240 && mouseY < 210) {
            previewZoom = (float) Math.max(0.25, Math.min(4.0, previewZoom + delta * 0.15));
            return true;
        }
        // Scroll range is content height minus view height. For example, 30 visible rows give 660;
        // with f_96544_ = 360 the view is 170, so the maximum is 490. Each wheel step moves 20
        // pixels.
        if (mouseY > 144) {
            int visibleRows = 0;
            for (Row r : rows) if (r.visible()) visibleRows++;
            int contentH = visibleRows * ROW_H;
            int viewH = this.f_96544_ - 46 - 144;
            int max = Math.max(0, contentH - viewH);
            scroll = (int) Math.max(0, Math.min(max, scroll - delta * 20));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns to parent without saving, the same as CANCEL, so the working copy is dropped.
     */
    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }
}
