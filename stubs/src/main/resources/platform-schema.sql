-- Stand-in for the platform database schema: the tables and columns the yard upgrade actions' SQL names.
CREATE TABLE IF NOT EXISTS spatial_bins (
    gkey BIGINT PRIMARY KEY,
    parent_bin_gkey BIGINT,
    bin_subclass VARCHAR(3),
    bin_type BIGINT,
    bin_level BIGINT,
    direction VARCHAR(30),
    code_chars VARCHAR(3),
    rtg_lane_name VARCHAR(40),
    internal_pos_name VARCHAR(100),
    internal_pos_name_alt VARCHAR(100),
    geometry_rotation_point GEOMETRY,
    grid_anchor GEOMETRY,
    vehicle_proximity_bounds GEOMETRY,
    vehicle_travel_axis GEOMETRY,
    display_boundary GEOMETRY,
    life_cycle_state VARCHAR(3)
);
CREATE INDEX IF NOT EXISTS spatial_bins_grp_idx ON spatial_bins (geometry_rotation_point);

CREATE TABLE IF NOT EXISTS spatial_bin_ancestors (
    gkey BIGINT PRIMARY KEY,
    bin_gkey BIGINT,
    bin_level BIGINT,
    ancestor_bin_gkey BIGINT,
    ancestor_bin_level BIGINT,
    life_cycle_state VARCHAR(3)
);

CREATE TABLE IF NOT EXISTS yard_adj_block_locs (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_bin_paths (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_rfr_mon_ranges (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_xfr_block_assoc (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_prestage_groups (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_prestage_locations (gkey BIGINT PRIMARY KEY, display_rectangle GEOMETRY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_berth_markers (gkey BIGINT PRIMARY KEY, location GEOMETRY, life_cycle_state VARCHAR(3));
CREATE TABLE IF NOT EXISTS yard_map_reference_points (gkey BIGINT PRIMARY KEY, life_cycle_state VARCHAR(3));

CREATE TABLE IF NOT EXISTS yard_swap_history (
    gkey BIGINT PRIMARY KEY,
    src_plan_pos_locid VARCHAR(12),
    src_last_known_pos_locid VARCHAR(12),
    trgt_plan_pos_locid VARCHAR(12),
    trgt_last_known_pos_locid VARCHAR(12),
    src_plan_pos_name VARCHAR(30),
    src_last_known_pos_name VARCHAR(30),
    trgt_plan_pos_name VARCHAR(30),
    trgt_last_known_pos_name VARCHAR(30),
    src_plan_pos_anchor GEOMETRY,
    trgt_plan_pos_anchor GEOMETRY,
    src_last_known_pos_anchor GEOMETRY,
    trgt_last_known_pos_anchor GEOMETRY
);

CREATE TABLE IF NOT EXISTS frm_extension (
    ext_gkey BIGINT PRIMARY KEY,
    ext_name VARCHAR(255),
    ext_type VARCHAR(255),
    ext_scope_level BIGINT,
    ext_scope_gkey VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS opt_problem_solution (gkey BIGINT PRIMARY KEY, strategy_gkey BIGINT);
CREATE TABLE IF NOT EXISTS opt_probtype_ext (gkey BIGINT PRIMARY KEY, ext_gkey BIGINT);
