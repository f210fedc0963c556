/*
 * Builds a four-level GICS tree of GICSList nodes (a root, 11 sectors, their industries and their
 * sub-industries) and a map from English names to display names. Static fields are set in
 * declaration order: each display name is fetched once through getString_u, and then
 * LOCALIZATION_MAP is filled from those fields. makeList assembles the tree on its first call from
 * one helper per sector and caches it in list. retrieveAllIndustry hands that cached tree to the
 * inherited updateGICS. Every node carries a watch-list id and an inclusive index range over
 * leaves numbered 1 to 163. getLocalizedList copies any tree, swapping each name that is a map key
 * for its mapped text.
 */
package com.fenvetro.tos.gics;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Contains static methods to access GICS constants.
 */
@SuppressWarnings({"StaticInitializerReferencesSubClass", "HardCodedStringLiteral"})
public class GICSListConstantProvider20230317 extends GICSListProvider {
    // Package-private display name of the root node, id 1000, which spans indices 1 to 163. It
    // holds whatever getString_u returns for its key, with the English text passed as the default.
    static final String ALL_INDUSTRY_NAME = getString_u("commonwatchlist.util.GICSList.AllIndustry", "All Industry");
    // Package-private English literal, so other classes in the package can use it. It is also the
    // key under which createLocalizationMap stores ALL_INDUSTRY_NAME.
    static final String ALL_INDUSTRY_NAME_EN = "All Industry";
    // Display name of sector 1001, which covers leaf indices 1 to 7. Each non-EN constant below
    // follows this pattern: a getString_u lookup whose default text equals its _EN partner.
    private static final String ENERGY_NAME = getString_u("commonwatchlist.util.GICSList.Energy", "Energy");
    // Each private _EN literal is used in this class only as a LOCALIZATION_MAP key. Being a
    // compile-time constant, it is already set before any getString_u call runs.
    private static final String ENERGY_NAME_EN = "Energy";
    // Name of industry 1002, range 1 to 2. It parents the drilling and equipment sub-industries.
    private static final String ENERGY_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.EnergyEquipment", "Energy Equipment & Services");
    private static final String ENERGY_EQUIPMENT_NAME_EN = "Energy Equipment & Services";
    // Name of sub-industry 1003, the first leaf of the whole tree at index 1.
    private static final String OIL_DRILLING_NAME = getString_u("commonwatchlist.util.GICSList.OilDrilling", "Oil & Gas Drilling");
    private static final String OIL_DRILLING_NAME_EN = "Oil & Gas Drilling";
    // Name of sub-industry 1004 at index 2. This closes the range of industry 1002.
    private static final String OIL_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.OilEquipment", "Oil & Gas Equipment & Services");
    private static final String OIL_EQUIPMENT_NAME_EN = "Oil & Gas Equipment & Services";
    // Name of industry 1005, range 3 to 7. It has five leaf children.
    private static final String OIL_FUELS_NAME = getString_u("commonwatchlist.util.GICSList.OilFuels", "Oil, Gas & Consumable Fuels");
    private static final String OIL_FUELS_NAME_EN = "Oil, Gas & Consumable Fuels";
    // Name of sub-industry 1006 at index 3.
    private static final String INTEGRATED_OIL_NAME = getString_u("commonwatchlist.util.GICSList.IntegratedOil", "Integrated Oil & Gas");
    private static final String INTEGRATED_OIL_NAME_EN = "Integrated Oil & Gas";
    // Name of sub-industry 1007 at index 4.
    private static final String OIL_EXPLORATION_NAME = getString_u("commonwatchlist.util.GICSList.OilExploration", "Oil & Gas Exploration & Production");
    private static final String OIL_EXPLORATION_NAME_EN = "Oil & Gas Exploration & Production";
    // Name of sub-industry 1008 at index 5.
    private static final String OIL_REFINING_NAME = getString_u("commonwatchlist.util.GICSList.OilRefining", "Oil & Gas Refining & Marketing");
    private static final String OIL_REFINING_NAME_EN = "Oil & Gas Refining & Marketing";
    // Name of sub-industry 1009 at index 6.
    private static final String OIL_STORAGE_NAME = getString_u("commonwatchlist.util.GICSList.OilStorage", "Oil & Gas Storage & Transportation");
    private static final String OIL_STORAGE_NAME_EN = "Oil & Gas Storage & Transportation";
    // Name of sub-industry 1010 at index 7. This is the last leaf of the energy sector, which is
    // why sector 1001 ends at 7.
    private static final String COAL_FUELS_NAME = getString_u("commonwatchlist.util.GICSList.CoalFuels", "Coal & Consumable Fuels");
    private static final String COAL_FUELS_NAME_EN = "Coal & Consumable Fuels";
    // Name of sector 1011, range 8 to 24. It starts one index after the energy sector ends.
    private static final String MATERIALS_NAME = getString_u("commonwatchlist.util.GICSList.Materials", "Materials");
    private static final String MATERIALS_NAME_EN = "Materials";
    // Name of industry 1012, range 8 to 12. It has five chemical sub-industries.
    private static final String CHEMICALS_NAME = getString_u("commonwatchlist.util.GICSList.Chemicals", "Chemicals");
    private static final String CHEMICALS_NAME_EN = "Chemicals";
    // Name of sub-industry 1013 at index 8.
    private static final String COMMODITY_CHEMICALS_NAME = getString_u("commonwatchlist.util.GICSList.CommodityChemicals", "Commodity Chemicals");
    private static final String COMMODITY_CHEMICALS_NAME_EN = "Commodity Chemicals";
    // Name of sub-industry 1014 at index 9.
    private static final String DIVERSIFIED_CHEMICALS_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedChemicals", "Diversified Chemicals");
    private static final String DIVERSIFIED_CHEMICALS_NAME_EN = "Diversified Chemicals";
    // Name of sub-industry 1015 at index 10.
    private static final String FERTILIZERS_CHEMICALS_NAME = getString_u("commonwatchlist.util.GICSList.FertilizersChemicals", "Fertilizers & Agricultural Chemicals");
    private static final String FERTILIZERS_CHEMICALS_NAME_EN = "Fertilizers & Agricultural Chemicals";
    // Name of sub-industry 1016 at index 11.
    private static final String INDUSTRIAL_GASES_NAME = getString_u("commonwatchlist.util.GICSList.IndustrialGases", "Industrial Gases");
    private static final String INDUSTRIAL_GASES_NAME_EN = "Industrial Gases";
    // Name of sub-industry 1017 at index 12. This pair drops the _NAME suffix, so its English key
    // is SPECIALTY_CHEMICALS_EN.
    private static final String SPECIALTY_CHEMICALS = getString_u("commonwatchlist.util.GICSList.SpecialtyChemicals", "Specialty Chemicals");
    private static final String SPECIALTY_CHEMICALS_EN = "Specialty Chemicals";
    // Used twice in the tree, for industry 1018 and for its only sub-industry 1019, both at index
    // 13. The map still gets one entry for it.
    private static final String CONSTRUCTION_MATERIALS_NAME = getString_u("commonwatchlist.util.GICSList.ConstructionMaterials", "Construction Materials");
    private static final String CONSTRUCTION_MATERIALS_NAME_EN = "Construction Materials";
    // Name of industry 1020, range 14 to 15.
    private static final String CONTAINERS_PACKAGING_NAME = getString_u("commonwatchlist.util.GICSList.ContainersPackaging", "Containers & Packaging");
    private static final String CONTAINERS_PACKAGING_NAME_EN = "Containers & Packaging";
    // Name of sub-industry 1021 at index 14. Its key uses the GICSListConstantProvider20230317
    // prefix rather than GICSList, so the resource must hold that exact key.
    private static final String METAL_GLASS_PLASTIC_CONTAINERS_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.MetalGlassPlasticContainers", "Metal, Glass & Plastic Containers");
    private static final String METAL_GLASS_PLASTIC_CONTAINERS_NAME_EN = "Metal, Glass & Plastic Containers";
    // Name of sub-industry 1022 at index 15. Its key uses the same
    // GICSListConstantProvider20230317 prefix.
    private static final String PAPER_PLASTIC_PACKAGING_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.PaperPlasticPackaging", "Paper & Plastic Packaging Products & Materials");
    private static final String PAPER_PLASTIC_PACKAGING_NAME_EN = "Paper & Plastic Packaging Products & Materials";
    // Name of industry 1023, range 16 to 22. It has seven leaf children, the most in the materials
    // sector.
    private static final String METALS_MINING_NAME = getString_u("commonwatchlist.util.GICSList.MetalsMining", "Metals & Mining");
    private static final String METALS_MINING_NAME_EN = "Metals & Mining";
    // Name of sub-industry 1024 at index 16.
    private static final String ALUMINUM_NAME = getString_u("commonwatchlist.util.GICSList.Aluminum", "Aluminum");
    private static final String ALUMINUM_NAME_EN = "Aluminum";
    // Name of sub-industry 1025 at index 17.
    private static final String DIVERSIFIED_METALS_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedMetals", "Diversified Metals & Mining");
    private static final String DIVERSIFIED_METALS_NAME_EN = "Diversified Metals & Mining";
    // Name of sub-industry 1235 at index 18. The id does not follow its neighbours 1025 and 1026,
    // and the key uses the GICSListConstantProvider20180928 prefix.
    private static final String COPPER_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.Copper", "Copper");
    private static final String COPPER_NAME_EN = "Copper";
    // Name of sub-industry 1026 at index 19.
    private static final String GOLD_NAME = getString_u("commonwatchlist.util.GICSList.Gold", "Gold");
    private static final String GOLD_NAME_EN = "Gold";
    // Name of sub-industry 1027 at index 20.
    private static final String PRECIOUS_METALS_NAME = getString_u("commonwatchlist.util.GICSList.PreciousMetals", "Precious Metals & Minerals");
    private static final String PRECIOUS_METALS_NAME_EN = "Precious Metals & Minerals";
    // Name of sub-industry 1028 at index 21.
    private static final String SILVER_NAME = getString_u("commonwatchlist.util.GICSList.Silver", "Silver");
    private static final String SILVER_NAME_EN = "Silver";
    // Name of sub-industry 1029 at index 22. This closes the range of industry 1023.
    private static final String STEEL_NAME = getString_u("commonwatchlist.util.GICSList.Steel", "Steel");
    private static final String STEEL_NAME_EN = "Steel";
    // Name of industry 1030, range 23 to 24. It is the last industry of the materials sector.
    private static final String PAPER_FOREST_NAME = getString_u("commonwatchlist.util.GICSList.PaperForest", "Paper & Forest Products");
    private static final String PAPER_FOREST_NAME_EN = "Paper & Forest Products";
    // Name of sub-industry 1031 at index 23.
    private static final String FOREST_NAME = getString_u("commonwatchlist.util.GICSList.Forest", "Forest Products");
    private static final String FOREST_NAME_EN = "Forest Products";
    // Name of sub-industry 1032 at index 24. This is the upper bound of sector 1011.
    private static final String PAPER_NAME = getString_u("commonwatchlist.util.GICSList.Paper", "Paper Products");
    private static final String PAPER_NAME_EN = "Paper Products";
    // Name of sector 1033, range 25 to 51. This pair lacks the _NAME suffix, and its English key
    // is INDUSTRIALS_EN.
    private static final String INDUSTRIALS = getString_u("commonwatchlist.util.GICSList.Industrials", "Industrials");
    private static final String INDUSTRIALS_EN = "Industrials";
    // Shared by industry 1034 and its only sub-industry 1035, both at index 25.
    private static final String AEROSPACE_DEFENSE_NAME = getString_u("commonwatchlist.util.GICSList.AerospaceDefense", "Aerospace & Defense");
    private static final String AEROSPACE_DEFENSE_NAME_EN = "Aerospace & Defense";
    // Shared by industry 1036 and sub-industry 1037, both at index 26.
    private static final String BUILDING_PRODUCTS_NAME = getString_u("commonwatchlist.util.GICSList.BuildingProducts", "Building Products");
    private static final String BUILDING_PRODUCTS_NAME_EN = "Building Products";
    // Shared by industry 1038 and sub-industry 1039, both at index 27.
    private static final String CONSTRUCTION_ENGINEERING_NAME = getString_u("commonwatchlist.util.GICSList.ConstructionEngineering", "Construction & Engineering");
    private static final String CONSTRUCTION_ENGINEERING_NAME_EN = "Construction & Engineering";
    // Name of industry 1040, range 28 to 29.
    private static final String ELECTRICAL_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.ElectricalEquipment", "Electrical Equipment");
    private static final String ELECTRICAL_EQUIPMENT_NAME_EN = "Electrical Equipment";
    // Name of sub-industry 1041 at index 28.
    private static final String ELECTRICAL_COMPONENTS_NAME = getString_u("commonwatchlist.util.GICSList.ElectricalComponents", "Electrical Components & Equipment");
    private static final String ELECTRICAL_COMPONENTS_NAME_EN = "Electrical Components & Equipment";
    // Name of sub-industry 1042 at index 29.
    private static final String HEAVY_ELECTRICAL_NAME = getString_u("commonwatchlist.util.GICSList.HeavyElectrical", "Heavy Electrical Equipment");
    private static final String HEAVY_ELECTRICAL_NAME_EN = "Heavy Electrical Equipment";
    // Shared by industry 1043 and sub-industry 1044, both at index 30.
    private static final String INDUSTRIAL_CONGLOMERATES_NAME = getString_u("commonwatchlist.util.GICSList.IndustrialConglomerates", "Industrial Conglomerates");
    private static final String INDUSTRIAL_CONGLOMERATES_NAME_EN = "Industrial Conglomerates";
    // Name of industry 1045, range 31 to 33.
    private static final String MACHINERY_NAME = getString_u("commonwatchlist.util.GICSList.Machinery", "Machinery");
    private static final String MACHINERY_NAME_EN = "Machinery";
    // Name of sub-industry 1047 at index 31. It is listed before id 1046, so ids do not follow
    // index order. Its key has the 20230317 prefix.
    private static final String CONSTRUCTION_MACHINERY_HEAVY_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.ConstructionMachineryHeavyTransportation", "Construction Machinery & Heavy Transportation Equipment");
    private static final String CONSTRUCTION_MACHINERY_HEAVY_NAME_EN = "Construction Machinery & Heavy Transportation Equipment";
    // Name of sub-industry 1046 at index 32.
    private static final String AGRICULTURAL_MACHINERY_NAME = getString_u("commonwatchlist.util.GICSList.AgriculturalMachinery", "Agricultural & Farm Machinery");
    private static final String AGRICULTURAL_MACHINERY_NAME_EN = "Agricultural & Farm Machinery";
    // Name of sub-industry 1048 at index 33. Its key has the 20230317 prefix.
    private static final String INDUSTRIAL_MACHINERY_SUPPLIES_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.IndustrialMachinerySupplies", "Industrial Machinery & Supplies & Components");
    private static final String INDUSTRIAL_MACHINERY_SUPPLIES_NAME_EN = "Industrial Machinery & Supplies & Components";
    // Package-private, unlike most names, so package code can read it. It is shared by industry
    // 1049 and sub-industry 1050 at index 34.
    static final String TRADING_COMPANIES_NAME = getString_u("commonwatchlist.util.GICSList.TradingCompanies", "Trading Companies & Distributors");
    // Package-private English key for TRADING_COMPANIES_NAME, visible to the rest of the package.
    static final String TRADING_COMPANIES_NAME_EN = "Trading Companies & Distributors";
    // Name of industry 1051, range 35 to 39. It has five sub-industries.
    private static final String COMMERCIAL_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.CommercialServices", "Commercial Services & Supplies");
    private static final String COMMERCIAL_SERVICES_NAME_EN = "Commercial Services & Supplies";
    // Name of sub-industry 1052 at index 35.
    private static final String COMMERCIAL_PRINTING_NAME = getString_u("commonwatchlist.util.GICSList.CommercialPrinting", "Commercial Printing");
    private static final String COMMERCIAL_PRINTING_NAME_EN = "Commercial Printing";
    // Name of sub-industry 1053 at index 36.
    private static final String ENVIRONMENTAL_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.EnvironmentalServices", "Environmental & Facilities Services");
    private static final String ENVIRONMENTAL_SERVICES_NAME_EN = "Environmental & Facilities Services";
    // Name of sub-industry 1054 at index 37.
    private static final String OFFICE_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.OfficeServices", "Office Services & Supplies");
    private static final String OFFICE_SERVICES_NAME_EN = "Office Services & Supplies";
    // Name of sub-industry 1055 at index 38.
    private static final String DIVERSIFIED_SUPPORT_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedSupport", "Diversified Support Services");
    private static final String DIVERSIFIED_SUPPORT_NAME_EN = "Diversified Support Services";
    // Name of sub-industry 1056 at index 39.
    private static final String SECURITY_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.SecurityServices", "Security & Alarm Services");
    private static final String SECURITY_SERVICES_NAME_EN = "Security & Alarm Services";
    // Name of industry 1057, range 40 to 42.
    private static final String PROFESSIONAL_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.ProfessionalServices", "Professional Services");
    private static final String PROFESSIONAL_SERVICES_NAME_EN = "Professional Services";
    // Name of sub-industry 1058 at index 40.
    private static final String HR_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.HRServices", "Human Resource & Employment Services");
    private static final String HR_SERVICES_NAME_EN = "Human Resource & Employment Services";
    // Name of sub-industry 1059 at index 41.
    private static final String RESEARCH_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.ResearchServices", "Research & Consulting Services");
    private static final String RESEARCH_SERVICES_NAME_EN = "Research & Consulting Services";
    // Name of sub-industry 1199 at index 42. Its id lies far from its siblings 1058 and 1059, so
    // ids cannot be inferred from position.
    private static final String DATA_PROCESSING_NAME = getString_u("commonwatchlist.util.GICSList.DataProcessing", "Data Processing & Outsourced Services");
    private static final String DATA_PROCESSING_NAME_EN = "Data Processing & Outsourced Services";
    // Shared by industry 1060 and sub-industry 1061 at index 43.
    private static final String AIR_FREIGHT_NAME = getString_u("commonwatchlist.util.GICSList.AirFreight", "Air Freight & Logistics");
    private static final String AIR_FREIGHT_NAME_EN = "Air Freight & Logistics";
    // Shared by industry 1062 and sub-industry 1063 at index 44. Its key has the 20230317 prefix.
    private static final String PASSENGER_AIRLINES_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.PassengerAirlines", "Passenger Airlines");
    private static final String PASSENGER_AIRLINES_NAME_EN = "Passenger Airlines";
    // Shared by industry 1064 and sub-industry 1065 at index 45. Its key has the 20230317 prefix.
    private static final String MARINE_TRANSPORTATION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.MarineTransportation", "Marine Transportation");
    private static final String MARINE_TRANSPORTATION_NAME_EN = "Marine Transportation";
    // Name of industry 1066, range 46 to 48. Its key has the 20230317 prefix.
    private static final String GROUND_TRANSPORTATION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.GroundTransportation", "Ground Transportation");
    private static final String GROUND_TRANSPORTATION_NAME_EN = "Ground Transportation";
    // Name of sub-industry 1067 at index 46. This pair lacks the _NAME suffix, and its English key
    // is RAIL_TRANSPORTATION_EN.
    private static final String RAIL_TRANSPORTATION = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.RailTransportation", "Rail Transportation");
    private static final String RAIL_TRANSPORTATION_EN = "Rail Transportation";
    // Name of sub-industry 1242 at index 47.
    private static final String CARGO_GROUND_TRANSPORTATION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.CargoGroundTransportation", "Cargo Ground Transportation");
    private static final String CARGO_GROUND_TRANSPORTATION_NAME_EN = "Cargo Ground Transportation";
    // Name of sub-industry 1243 at index 48.
    private static final String PASSENGER_GROUND_TRANSPORTATION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.PassengerGroundTransportation", "Passenger Ground Transportation");
    private static final String PASSENGER_GROUND_TRANSPORTATION_NAME_EN = "Passenger Ground Transportation";
    // Name of industry 1069, range 49 to 51.
    private static final String TRANSPORTATION_INFRASTRUCTURE_NAME = getString_u("commonwatchlist.util.GICSList.TransportationInfrastructure", "Transportation Infrastructure");
    private static final String TRANSPORTATION_INFRASTRUCTURE_NAME_EN = "Transportation Infrastructure";
    // Name of sub-industry 1070 at index 49.
    private static final String AIRPORT_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.AirportServices", "Airport Services");
    private static final String AIRPORT_SERVICES_NAME_EN = "Airport Services";
    // Name of sub-industry 1071 at index 50.
    private static final String HIGHWAYS_RAILTRACKS_NAME = getString_u("commonwatchlist.util.GICSList.HighwaysRailtracks", "Highways & Railtracks");
    private static final String HIGHWAYS_RAILTRACKS_NAME_EN = "Highways & Railtracks";
    // Name of sub-industry 1072 at index 51. This is the last leaf of sector 1033.
    private static final String MARINE_PORTS_NAME = getString_u("commonwatchlist.util.GICSList.MarinePorts", "Marine Ports & Services");
    private static final String MARINE_PORTS_NAME_EN = "Marine Ports & Services";
    // Name of sector 1073, range 52 to 78.
    private static final String CONSUMER_DISCRETIONARY_NAME = getString_u("commonwatchlist.util.GICSList.ConsumerDiscretionary", "Consumer Discretionary");
    private static final String CONSUMER_DISCRETIONARY_NAME_EN = "Consumer Discretionary";
    // Name of industry 1074, range 52 to 53. Its key has the 20230317 prefix.
    private static final String AUTO_MOBILE_COMPONENTS_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.AutoMobileComponents", "Automobile Components");
    private static final String AUTO_MOBILE_COMPONENTS_NAME_EN = "Automobile Components";
    // Name of sub-industry 1075 at index 52. Its key ends in AutomotivePartsEquipments, plural,
    // and must match the resource as written.
    private static final String AUTOMOTIVE_PARTS_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.AutomotivePartsEquipments", "Automotive Parts & Equipment");
    private static final String AUTOMOTIVE_PARTS_EQUIPMENT_NAME_EN = "Automotive Parts & Equipment";
    // Name of sub-industry 1076 at index 53.
    private static final String TIRES_RUBBER_NAME = getString_u("commonwatchlist.util.GICSList.TiresRubber", "Tires & Rubber");
    private static final String TIRES_RUBBER_NAME_EN = "Tires & Rubber";
    // Name of industry 1077, range 54 to 55.
    private static final String AUTOMOBILES_NAME = getString_u("commonwatchlist.util.GICSList.Automobiles", "Automobiles");
    private static final String AUTOMOBILES_NAME_EN = "Automobiles";
    // Name of sub-industry 1078 at index 54.
    private static final String AUTOMOBILE_MANUFACTURERS_NAME = getString_u("commonwatchlist.util.GICSList.AutomobileManufacturers", "Automobile Manufacturers");
    private static final String AUTOMOBILE_MANUFACTURERS_NAME_EN = "Automobile Manufacturers";
    // Name of sub-industry 1079 at index 55.
    private static final String MOTORCYCLE_MANUFACTURERS_NAME = getString_u("commonwatchlist.util.GICSList.MotorcycleManufacturers", "Motorcycle Manufacturers");
    private static final String MOTORCYCLE_MANUFACTURERS_NAME_EN = "Motorcycle Manufacturers";
    // Name of industry 1080, range 56 to 60. It has five sub-industries.
    private static final String HOUSEHOLD_DURABLES_NAME = getString_u("commonwatchlist.util.GICSList.HouseholdDurables", "Household Durables");
    private static final String HOUSEHOLD_DURABLES_NAME_EN = "Household Durables";
    // Name of sub-industry 1081 at index 56.
    private static final String CONSUMER_ELECTRONICS_NAME = getString_u("commonwatchlist.util.GICSList.ConsumerElectronics", "Consumer Electronics");
    private static final String CONSUMER_ELECTRONICS_NAME_EN = "Consumer Electronics";
    // Name of sub-industry 1082 at index 57. Do not confuse it with HOMEFURNISHING_RETAIL_NAME,
    // which has different text.
    private static final String HOME_FURNISHINGS_NAME = getString_u("commonwatchlist.util.GICSList.HomeFurnishings", "Home Furnishings");
    private static final String HOME_FURNISHINGS_NAME_EN = "Home Furnishings";
    // Name of sub-industry 1083 at index 58.
    private static final String HOMEBUILDING_NAME = getString_u("commonwatchlist.util.GICSList.Homebuilding", "Homebuilding");
    private static final String HOMEBUILDING_NAME_EN = "Homebuilding";
    // Name of sub-industry 1084 at index 59.
    private static final String HOUSEHOLD_APPLIANCES_NAME = getString_u("commonwatchlist.util.GICSList.HouseholdAppliances", "Household Appliances");
    private static final String HOUSEHOLD_APPLIANCES_NAME_EN = "Household Appliances";
    // Name of sub-industry 1085 at index 60.
    private static final String HOUSEWARES_SPECIALTIES_NAME = getString_u("commonwatchlist.util.GICSList.HousewaresSpecialties", "Housewares & Specialties");
    private static final String HOUSEWARES_SPECIALTIES_NAME_EN = "Housewares & Specialties";
    // Shared by industry 1086 and sub-industry 1087 at index 61. This pair lacks the _NAME suffix.
    private static final String LEISURE_PRODUCTS = getString_u("commonwatchlist.util.GICSList.LeisureProducts", "Leisure Products");
    private static final String LEISURE_PRODUCTS_EN = "Leisure Products";
    // Name of industry 1088, range 62 to 64. The field name is spelled TEXTTILES, but the key and
    // text read Textiles.
    private static final String TEXTTILES_APPAREL_NAME = getString_u("commonwatchlist.util.GICSList.TextilesApparel", "Textiles, Apparel & Luxury Goods");
    private static final String TEXTTILES_APPAREL_NAME_EN = "Textiles, Apparel & Luxury Goods";
    // Name of sub-industry 1089 at index 62.
    private static final String APPAREL_ACCESSORIES_NAME = getString_u("commonwatchlist.util.GICSList.ApparelAccessories", "Apparel, Accessories & Luxury Goods");
    private static final String APPAREL_ACCESSORIES_NAME_EN = "Apparel, Accessories & Luxury Goods";
    // Name of sub-industry 1090 at index 63.
    private static final String FOOTWEAR_NAME = getString_u("commonwatchlist.util.GICSList.Footwear", "Footwear");
    private static final String FOOTWEAR_NAME_EN = "Footwear";
    // Name of sub-industry 1091 at index 64.
    private static final String TEXTTILES_NAME = getString_u("commonwatchlist.util.GICSList.Textiles", "Textiles");
    private static final String TEXTTILES_NAME_EN = "Textiles";
    // Name of industry 1092, range 65 to 68.
    private static final String HOTELS_RESTAURANTS_NAME = getString_u("commonwatchlist.util.GICSList.HotelsRestaurants", "Hotels, Restaurants & Leisure");
    private static final String HOTELS_RESTAURANTS_NAME_EN = "Hotels, Restaurants & Leisure";
    // Name of sub-industry 1093 at index 65.
    private static final String CASINOS_GAMING_NAME = getString_u("commonwatchlist.util.GICSList.CasinosGaming", "Casinos & Gaming");
    private static final String CASINOS_GAMING_NAME_EN = "Casinos & Gaming";
    // Name of sub-industry 1094 at index 66.
    private static final String HOTELS_RESORTS_NAME = getString_u("commonwatchlist.util.GICSList.HotelsResorts", "Hotels, Resorts & Cruise Lines");
    private static final String HOTELS_RESORTS_NAME_EN = "Hotels, Resorts & Cruise Lines";
    // Name of sub-industry 1095 at index 67.
    private static final String LEISURE_FACILITIES_NAME = getString_u("commonwatchlist.util.GICSList.LeisureFacilities", "Leisure Facilities");
    private static final String LEISURE_FACILITIES_NAME_EN = "Leisure Facilities";
    // Name of sub-industry 1096 at index 68.
    private static final String RESTAURANTS_NAME = getString_u("commonwatchlist.util.GICSList.Restaurants", "Restaurants");
    private static final String RESTAURANTS_NAME_EN = "Restaurants";
    // Name of industry 1097, range 69 to 70.
    private static final String DIVERSIFIED_CONSUMER_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedConsumer", "Diversified Consumer Services");
    private static final String DIVERSIFIED_CONSUMER_NAME_EN = "Diversified Consumer Services";
    // Name of sub-industry 1098 at index 69.
    private static final String EDUCATION_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.EducationServices", "Education Services");
    private static final String EDUCATION_SERVICES_NAME_EN = "Education Services";
    // Name of sub-industry 1099 at index 70.
    private static final String SPECIALIZED_CONSUMER_NAME = getString_u("commonwatchlist.util.GICSList.SpecializedConsumer", "Specialized Consumer Services");
    private static final String SPECIALIZED_CONSUMER_NAME_EN = "Specialized Consumer Services";
    // Shared by industry 1106 and sub-industry 1107 at index 71.
    private static final String DISTRIBUTORS_NAME = getString_u("commonwatchlist.util.GICSList.Distributors", "Distributors");
    private static final String DISTRIBUTORS_NAME_EN = "Distributors";
    // Shared by industry 1244 and sub-industry 1245 at index 72.
    private static final String BROADLINE_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.BroadlineRetail", "Broadline Retail");
    private static final String BROADLINE_RETAIL_NAME_EN = "Broadline Retail";
    // Name of industry 1114, range 73 to 78. It has six sub-industries, the last industry of the
    // consumer discretionary sector.
    private static final String SPECIALTY_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.SpecialtyRetail", "Specialty Retail");
    private static final String SPECIALTY_RETAIL_NAME_EN = "Specialty Retail";
    // Name of sub-industry 1115 at index 73.
    private static final String APPAREL_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.ApparelRetail", "Apparel Retail");
    private static final String APPAREL_RETAIL_NAME_EN = "Apparel Retail";
    // Name of sub-industry 1116 at index 74.
    private static final String COMPUTER_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.ComputerRetail", "Computer & Electronics Retail");
    private static final String COMPUTER_RETAIL_NAME_EN = "Computer & Electronics Retail";
    // Name of sub-industry 1117 at index 75.
    private static final String HOME_IMPROVEMENT_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.HomeImprovementRetail", "Home Improvement Retail");
    private static final String HOME_IMPROVEMENT_RETAIL_NAME_EN = "Home Improvement Retail";
    // Name of sub-industry 1118 at index 76. The key spells OtherSpecialityRetail, which differs
    // from the field name, and must match the resource as written.
    private static final String OTHER_SPECIALTY_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.OtherSpecialityRetail", "Other Specialty Retail");
    private static final String OTHER_SPECIALTY_RETAIL_NAME_EN = "Other Specialty Retail";
    // Name of sub-industry 1119 at index 77.
    private static final String AUTOMOTIVE_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.AutomotiveRetail", "Automotive Retail");
    private static final String AUTOMOTIVE_RETAIL_NAME_EN = "Automotive Retail";
    // Name of sub-industry 1120 at index 78. This is the upper bound of sector 1073.
    private static final String HOMEFURNISHING_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.HomefurnishingRetail", "Homefurnishing Retail");
    private static final String HOMEFURNISHING_RETAIL_NAME_EN = "Homefurnishing Retail";
    // Name of sector 1121, range 79 to 90.
    private static final String CONSUMER_STAPLES_NAME = getString_u("commonwatchlist.util.GICSList.ConsumerStaples", "Consumer Staples");
    private static final String CONSUMER_STAPLES_NAME_EN = "Consumer Staples";
    // Name of industry 1122, range 79 to 82. Its key has the 20230317 prefix.
    private static final String CONSUMER_STAPLES_DISTRIBUTION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.ConsumerStaplesDistributionRetail", "Consumer Staples Distribution & Retail");
    private static final String CONSUMER_STAPLES_DISTRIBUTION_NAME_EN = "Consumer Staples Distribution & Retail";
    // Name of sub-industry 1123 at index 79.
    private static final String DRUG_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.DrugRetail", "Drug Retail");
    private static final String DRUG_RETAIL_NAME_EN = "Drug Retail";
    // Name of sub-industry 1124 at index 80.
    private static final String FOOD_DISTRIBUTORS_NAME = getString_u("commonwatchlist.util.GICSList.FoodDistributors", "Food Distributors");
    private static final String FOOD_DISTRIBUTORS_NAME_EN = "Food Distributors";
    // Name of sub-industry 1125 at index 81.
    private static final String FOOD_RETAIL_NAME = getString_u("commonwatchlist.util.GICSList.FoodRetail", "Food Retail");
    private static final String FOOD_RETAIL_NAME_EN = "Food Retail";
    // Name of sub-industry 1126 at index 82. Its key has the 20230317 prefix.
    private static final String CONSUMER_STAPLES_MERCHANDISE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.ConsumerStaplesMerchandiseRetail", "Consumer Staples Merchandise Retail");
    private static final String CONSUMER_STAPLES_MERCHANDISE_NAME_EN = "Consumer Staples Merchandise Retail";
    // Name of industry 1127, range 83 to 85.
    private static final String BEVERAGES_NAME = getString_u("commonwatchlist.util.GICSList.Beverages", "Beverages");
    private static final String BEVERAGES_NAME_EN = "Beverages";
    // Name of sub-industry 1128 at index 83.
    private static final String BREWERS_NAME = getString_u("commonwatchlist.util.GICSList.Brewers", "Brewers");
    private static final String BREWERS_NAME_EN = "Brewers";
    // Name of sub-industry 1129 at index 84.
    private static final String DISTILLERS_VINTNERS_NAME = getString_u("commonwatchlist.util.GICSList.DistillersVintners", "Distillers & Vintners");
    private static final String DISTILLERS_VINTNERS_NAME_EN = "Distillers & Vintners";
    // Name of sub-industry 1130 at index 85. Its key has the 20230317 prefix.
    private static final String SOFT_DRINKS_NON_ALCOHOLIC_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.SoftDrinksNonAlcoholic", "Soft Drinks & Non-alcoholic Beverages");
    private static final String SOFT_DRINKS_NON_ALCOHOLIC_NAME_EN = "Soft Drinks & Non-alcoholic Beverages";
    // Name of industry 1131, range 86 to 87.
    private static final String FOOD_PRODUCTS_NAME = getString_u("commonwatchlist.util.GICSList.FoodProducts", "Food Products");
    private static final String FOOD_PRODUCTS_NAME_EN = "Food Products";
    // Name of sub-industry 1132 at index 86. Its key has the 20230317 prefix.
    private static final String AGRICULTURAL_PRODUCTS_SERVICE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.AgriculturalProductsService", "Agricultural Products & Services");
    private static final String AGRICULTURAL_PRODUCTS_SERVICE_NAME_EN = "Agricultural Products & Services";
    // Name of sub-industry 1133 at index 87.
    private static final String PACKAGED_FOODS_NAME = getString_u("commonwatchlist.util.GICSList.PackagedFoods", "Packaged Foods & Meats");
    private static final String PACKAGED_FOODS_NAME_EN = "Packaged Foods & Meats";
    // Shared by industry 1134 and sub-industry 1135 at index 88.
    private static final String TOBACCO_NAME = getString_u("commonwatchlist.util.GICSList.Tobacco", "Tobacco");
    private static final String TOBACCO_NAME_EN = "Tobacco";
    // Shared by industry 1136 and sub-industry 1137 at index 89.
    private static final String HOUSEHOLD_PRODUCTS_NAME = getString_u("commonwatchlist.util.GICSList.HouseholdProducts", "Household Products");
    private static final String HOUSEHOLD_PRODUCTS_NAME_EN = "Household Products";
    // Shared by industry 1138 and sub-industry 1139 at index 90. This is the last leaf of sector
    // 1121.
    private static final String PERSONAL_CARE_PRODUCTS_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.PersonalCareProducts", "Personal Care Products");
    private static final String PERSONAL_CARE_PRODUCTS_NAME_EN = "Personal Care Products";
    // Name of sector 1140, range 91 to 100.
    private static final String HEALTH_CARE_NAME = getString_u("commonwatchlist.util.GICSList.HealthCare", "Health Care");
    private static final String HEALTH_CARE_NAME_EN = "Health Care";
    // Name of industry 1141, range 91 to 92.
    private static final String HEALTH_CARE_EQUIPMENT_SUPPLIES_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareEquipmentSupplies", "Health Care Equipment & Supplies");
    private static final String HEALTH_CARE_EQUIPMENT_SUPPLIES_NAME_EN = "Health Care Equipment & Supplies";
    // Name of sub-industry 1142 at index 91.
    private static final String HEALTH_CARE_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareEquipment", "Health Care Equipment");
    private static final String HEALTH_CARE_EQUIPMENT_NAME_EN = "Health Care Equipment";
    // Name of sub-industry 1143 at index 92.
    private static final String HEALTH_CARE_SUPPLIES_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareSupplies", "Health Care Supplies");
    private static final String HEALTH_CARE_SUPPLIES_NAME_EN = "Health Care Supplies";
    // Name of industry 1144, range 93 to 96.
    private static final String HEALTH_CARE_PROVIDERS_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareProviders", "Health Care Providers & Services");
    private static final String HEALTH_CARE_PROVIDERS_NAME_EN = "Health Care Providers & Services";
    // Name of sub-industry 1145 at index 93.
    private static final String HEALTH_CARE_DISTRIBUTORS_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareDistributors", "Health Care Distributors");
    private static final String HEALTH_CARE_DISTRIBUTORS_NAME_EN = "Health Care Distributors";
    // Name of sub-industry 1146 at index 94.
    private static final String HEALTH_CARE_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareServices", "Health Care Services");
    private static final String HEALTH_CARE_SERVICES_NAME_EN = "Health Care Services";
    // Name of sub-industry 1147 at index 95.
    private static final String HEALTH_CARE_FACILITIES_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareFacilities", "Health Care Facilities");
    private static final String HEALTH_CARE_FACILITIES_NAME_EN = "Health Care Facilities";
    // Name of sub-industry 1148 at index 96.
    private static final String MANAGED_HEALTH_CARE_NAME = getString_u("commonwatchlist.util.GICSList.ManagedHealthCare", "Managed Health Care");
    private static final String MANAGED_HEALTH_CARE_NAME_EN = "Managed Health Care";
    // Shared by industry 1149 and sub-industry 1150 at index 97.
    private static final String HEALTH_CARE_TECHNOLOGY_NAME = getString_u("commonwatchlist.util.GICSList.HealthCareTechnology", "Health Care Technology");
    private static final String HEALTH_CARE_TECHNOLOGY_NAME_EN = "Health Care Technology";
    // Shared by industry 1151 and sub-industry 1152 at index 98.
    private static final String BIOTECHNOLOGY_NAME = getString_u("commonwatchlist.util.GICSList.Biotechnology", "Biotechnology");
    private static final String BIOTECHNOLOGY_NAME_EN = "Biotechnology";
    // Shared by industry 1153 and sub-industry 1154 at index 99.
    private static final String PHARMACEUTICALS_NAME = getString_u("commonwatchlist.util.GICSList.Pharmaceuticals", "Pharmaceuticals");
    private static final String PHARMACEUTICALS_NAME_EN = "Pharmaceuticals";
    // Shared by industry 1155 and sub-industry 1156 at index 100, the upper bound of sector 1140.
    private static final String LIFE_SCIENCES_NAME = getString_u("commonwatchlist.util.GICSList.LifeSciences", "Life Sciences Tools & Services");
    private static final String LIFE_SCIENCES_NAME_EN = "Life Sciences Tools & Services";
    // Name of sector 1157, range 101 to 118.
    private static final String FINANCIALS_NAME = getString_u("commonwatchlist.util.GICSList.Financials", "Financials");
    private static final String FINANCIALS_NAME_EN = "Financials";
    // Name of industry 1158, range 101 to 102.
    private static final String BANKS_NAME = getString_u("commonwatchlist.util.GICSList.Banks", "Banks");
    private static final String BANKS_NAME_EN = "Banks";
    // Name of sub-industry 1159 at index 101.
    private static final String DIVERSIFIED_BANKS_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedBanks", "Diversified Banks");
    private static final String DIVERSIFIED_BANKS_NAME_EN = "Diversified Banks";
    // Name of sub-industry 1160 at index 102.
    private static final String REGIONAL_BANKS_NAME = getString_u("commonwatchlist.util.GICSList.RegionalBanks", "Regional Banks");
    private static final String REGIONAL_BANKS_NAME_EN = "Regional Banks";
    // Name of industry 1163, range 103 to 107. Its key has the 20230317 prefix.
    private static final String FINANCIAL_SERVICES_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.FinancialServices", "Financial Services");
    private static final String FINANCIAL_SERVICES_NAME_EN = "Financial Services";
    // Name of sub-industry 1164 at index 103.
    private static final String DIVERSIFIED_FINANCIAL_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedFinancial", "Diversified Financial Services");
    private static final String DIVERSIFIED_FINANCIAL_NAME_EN = "Diversified Financial Services";
    // Name of sub-industry 1165 at index 104.
    private static final String MULTI_SECTOR_HOLDINGS_NAME = getString_u("commonwatchlist.util.GICSList.MultiSectorHoldings", "Multi-Sector Holdings");
    private static final String MULTI_SECTOR_HOLDINGS_NAME_EN = "Multi-Sector Holdings";
    // Name of sub-industry 1166 at index 105.
    private static final String SPECIALIZED_FINANCE_NAME = getString_u("commonwatchlist.util.GICSList.SpecializedFinance", "Specialized Finance");
    private static final String SPECIALIZED_FINANCE_NAME_EN = "Specialized Finance";
    // Name of sub-industry 1246 at index 106. The key carries a trailing Name and the 20230317
    // prefix, and it must be matched exactly.
    private static final String COMMERCIAL_RESIDENTIAL_MORTGAGE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.CommercialResidentialMortgageFinanceName", "Commercial & Residential Mortgage Finance");
    private static final String COMMERCIAL_RESIDENTIAL_MORTGAGE_NAME_EN = "Commercial & Residential Mortgage Finance";
    // Name of sub-industry 1247 at index 107. Its key also ends in Name.
    private static final String TRANSACTION_PAYMENT_FINANCE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.TransactionPaymentFinanceName", "Transaction & Payment Processing Services");
    private static final String TRANSACTION_PAYMENT_FINANCE_NAME_EN = "Transaction & Payment Processing Services";
    // Shared by industry 1167 and sub-industry 1168 at index 108.
    private static final String CONSUMER_FINANCE_NAME = getString_u("commonwatchlist.util.GICSList.ConsumerFinance", "Consumer Finance");
    private static final String CONSUMER_FINANCE_NAME_EN = "Consumer Finance";
    // Name of industry 1169, range 109 to 112.
    private static final String CAPITAL_MARKETS_NAME = getString_u("commonwatchlist.util.GICSList.CapitalMarkets", "Capital Markets");
    private static final String CAPITAL_MARKETS_NAME_EN = "Capital Markets";
    // Name of sub-industry 1170 at index 109.
    private static final String ASSET_MANAGEMENT_NAME = getString_u("commonwatchlist.util.GICSList.AssetManagement", "Asset Management & Custody Banks");
    private static final String ASSET_MANAGEMENT_NAME_EN = "Asset Management & Custody Banks";
    // Name of sub-industry 1171 at index 110.
    private static final String INVESTMENT_BANKING_NAME = getString_u("commonwatchlist.util.GICSList.InvestmentBanking", "Investment Banking & Brokerage");
    private static final String INVESTMENT_BANKING_NAME_EN = "Investment Banking & Brokerage";
    // Name of sub-industry 1172 at index 111.
    private static final String DIVERSIFIED_CAPITAL_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedCapital", "Diversified Capital Markets");
    private static final String DIVERSIFIED_CAPITAL_NAME_EN = "Diversified Capital Markets";
    // Name of sub-industry 1236 at index 112. Its key has the 20180928 prefix.
    private static final String FINANCIAL_EXCHANGES_DATA_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.FinancialExchangesData", "Financial Exchanges & Data");
    private static final String FINANCIAL_EXCHANGES_DATA_NAME_EN = "Financial Exchanges & Data";
    // Name of industry 1237 at index 118. It is declared here but added last in
    // makeFinancialsIndustries, after the insurance industry.
    private static final String MORTGAGE_REAL_ESTATE_INV_TRUSTS_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.MortgageRealEstateInvTrusts", "Mortgage Real Estate Investment Trusts (REITs)");
    private static final String MORTGAGE_REAL_ESTATE_INV_TRUSTS_NAME_EN = "Mortgage Real Estate Investment Trusts (REITs)";
    // Name of sub-industry 1184, the only child of 1237 at index 118. Unlike most single-child
    // industries, the child's name differs from its parent's.
    private static final String MORTGAGE_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.MortgageREIT", "Mortgage REITs");
    private static final String MORTGAGE_REIT_NAME_EN = "Mortgage REITs";
    // Name of industry 1173, range 113 to 117. It sits before the mortgage industry in the tree.
    private static final String INSURANCE_NAME = getString_u("commonwatchlist.util.GICSList.Insurance", "Insurance");
    private static final String INSURANCE_NAME_EN = "Insurance";
    // Name of sub-industry 1174 at index 113.
    private static final String INSURANCE_BROKERS_NAME = getString_u("commonwatchlist.util.GICSList.InsuranceBrokers", "Insurance Brokers");
    private static final String INSURANCE_BROKERS_NAME_EN = "Insurance Brokers";
    // Name of sub-industry 1175 at index 114.
    private static final String LIFE_INSURANCE_NAME = getString_u("commonwatchlist.util.GICSList.LifeInsurance", "Life & Health Insurance");
    private static final String LIFE_INSURANCE_NAME_EN = "Life & Health Insurance";
    // Name of sub-industry 1176 at index 115.
    private static final String MULTILINE_INSURANCE_NAME = getString_u("commonwatchlist.util.GICSList.MultilineInsurance", "Multi-line Insurance");
    private static final String MULTILINE_INSURANCE_NAME_EN = "Multi-line Insurance";
    // Name of sub-industry 1177 at index 116.
    private static final String PROPERTY_INSURANCE_NAME = getString_u("commonwatchlist.util.GICSList.PropertyInsurance", "Property & Casualty Insurance");
    private static final String PROPERTY_INSURANCE_NAME_EN = "Property & Casualty Insurance";
    // Name of sub-industry 1178 at index 117.
    private static final String REINSURANCE_NAME = getString_u("commonwatchlist.util.GICSList.Reinsurance", "Reinsurance");
    private static final String REINSURANCE_NAME_EN = "Reinsurance";
    // Name of sector 1194, range 119 to 130.
    private static final String INFORMATION_TECHNOLOGY_NAME = getString_u("commonwatchlist.util.GICSList.InformationTechnology", "Information Technology");
    private static final String INFORMATION_TECHNOLOGY_NAME_EN = "Information Technology";
    // Name of industry 1197, range 119 to 120.
    private static final String IT_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.ITServices", "IT Services");
    private static final String IT_SERVICES_NAME_EN = "IT Services";
    // Name of sub-industry 1198 at index 119.
    private static final String IT_CONSULTING_NAME = getString_u("commonwatchlist.util.GICSList.ITConsulting", "IT Consulting & Other Services");
    private static final String IT_CONSULTING_NAME_EN = "IT Consulting & Other Services";
    // Name of sub-industry 1196 at index 120. Its id is lower than its parent's 1197, and its key
    // has the 20180928 prefix.
    private static final String INTERNET_SERVICES_INFRASTRUCTURE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.InternetServicesInfrastructure", "Internet Services & Infrastructure");
    private static final String INTERNET_SERVICES_INFRASTRUCTURE_NAME_EN = "Internet Services & Infrastructure";
    // Name of industry 1200, range 121 to 122.
    private static final String SOFTWARE_NAME = getString_u("commonwatchlist.util.GICSList.Software", "Software");
    private static final String SOFTWARE_NAME_EN = "Software";
    // Name of sub-industry 1201 at index 121.
    private static final String APPLICATION_SOFTWARE_NAME = getString_u("commonwatchlist.util.GICSList.ApplicationSoftware", "Application Software");
    private static final String APPLICATION_SOFTWARE_NAME_EN = "Application Software";
    // Name of sub-industry 1202 at index 122. The key reads SystemsSoftware, plural, unlike the
    // field name.
    private static final String SYSTEM_SOFTWARE_NAME = getString_u("commonwatchlist.util.GICSList.SystemsSoftware", "Systems Software");
    private static final String SYSTEM_SOFTWARE_NAME_EN = "Systems Software";
    // Shared by industry 1204 and sub-industry 1205 at index 123.
    private static final String COMMUNICATIONS_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.CommunicationsEquipment", "Communications Equipment");
    private static final String COMMUNICATIONS_EQUIPMENT_NAME_EN = "Communications Equipment";
    // Shared by industry 1206 and sub-industry 1207 at index 124.
    private static final String TECHNOLOGY_HARDWARE_NAME = getString_u("commonwatchlist.util.GICSList.TechnologyHardware", "Technology Hardware, Storage & Peripherals");
    private static final String TECHNOLOGY_HARDWARE_NAME_EN = "Technology Hardware, Storage & Peripherals";
    // Name of industry 1208, range 125 to 128.
    private static final String ELECTRONIC_EQUIPMENT_COMPONENTS_NAME = getString_u("commonwatchlist.util.GICSList.ElectronicEquipmentComponents", "Electronic Equipment, Instruments & Components");
    private static final String ELECTRONIC_EQUIPMENT_COMPONENTS_NAME_EN = "Electronic Equipment, Instruments & Components";
    // Name of sub-industry 1209 at index 125.
    private static final String ELECTRONIC_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.ElectronicEquipment", "Electronic Equipment & Instruments");
    private static final String ELECTRONIC_EQUIPMENT_NAME_EN = "Electronic Equipment & Instruments";
    // Name of sub-industry 1210 at index 126.
    private static final String ELECTRONIC_COMPONENTS_NAME = getString_u("commonwatchlist.util.GICSList.ElectronicComponents", "Electronic Components");
    private static final String ELECTRONIC_COMPONENTS_NAME_EN = "Electronic Components";
    // Name of sub-industry 1211 at index 127.
    private static final String ELECTRONIC_MANUFACTURING_NAME = getString_u("commonwatchlist.util.GICSList.ElectronicManufacturing", "Electronic Manufacturing Services");
    private static final String ELECTRONIC_MANUFACTURING_NAME_EN = "Electronic Manufacturing Services";
    // Name of sub-industry 1212 at index 128.
    private static final String TECHNOLOGY_DISTRIBUTORS_NAME = getString_u("commonwatchlist.util.GICSList.TechnologyDistributors", "Technology Distributors");
    private static final String TECHNOLOGY_DISTRIBUTORS_NAME_EN = "Technology Distributors";
    // Name of industry 1213, range 129 to 130.
    private static final String SEMICONDUCTORS_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSList.SemiconductorsEquipment", "Semiconductors & Semiconductor Equipment");
    private static final String SEMICONDUCTORS_EQUIPMENT_NAME_EN = "Semiconductors & Semiconductor Equipment";
    // Name of sub-industry 1214 at index 129. Its key has the 20230317 prefix.
    private static final String SEMICONDUCTOR_MATERIALS_EQUIPMENT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.SemiconductorMaterialsEquipment", "Semiconductor Materials & Equipment");
    private static final String SEMICONDUCTOR_MATERIALS_EQUIPMENT_NAME_EN = "Semiconductor Materials & Equipment";
    // Name of sub-industry 1215 at index 130, the last leaf of sector 1194.
    private static final String SEMICONDUCTORS_NAME = getString_u("commonwatchlist.util.GICSList.Semiconductors", "Semiconductors");
    private static final String SEMICONDUCTORS_NAME_EN = "Semiconductors";
    // Name of sector 1216, range 131 to 140. Its key has the 20180928 prefix.
    private static final String COMMUNICATION_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.Communication", "Communication Services");
    private static final String COMMUNICATION_NAME_EN = "Communication Services";
    // Name of industry 1217, range 131 to 132.
    private static final String DIVERSIFIED_TELECOMMUNICATION_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedTelecommunication", "Diversified Telecommunication Services");
    private static final String DIVERSIFIED_TELECOMMUNICATION_NAME_EN = "Diversified Telecommunication Services";
    // Name of sub-industry 1218 at index 131.
    private static final String ALTERNATIVE_CARRIERS_NAME = getString_u("commonwatchlist.util.GICSList.AlternativeCarriers", "Alternative Carriers");
    private static final String ALTERNATIVE_CARRIERS_NAME_EN = "Alternative Carriers";
    // Name of sub-industry 1219 at index 132. The field is spelled INTERGRATED, but the key and
    // text read Integrated.
    private static final String INTERGRATED_TELECOMMUNICATION_NAME = getString_u("commonwatchlist.util.GICSList.IntegratedTelecommunication", "Integrated Telecommunication Services");
    private static final String INTERGRATED_TELECOMMUNICATION_NAME_EN = "Integrated Telecommunication Services";
    // Shared by industry 1220 and sub-industry 1221 at index 133.
    private static final String WIRELESS_TELECOMMUNICATION_NAME = getString_u("commonwatchlist.util.GICSList.WirelessTelecommunication", "Wireless Telecommunication Services");
    private static final String WIRELESS_TELECOMMUNICATION_NAME_EN = "Wireless Telecommunication Services";
    // Name of industry 1100, range 134 to 137. Its ids 1100 to 1105 sit in this sector despite
    // being numbered among the consumer discretionary ids.
    private static final String MEDIA_NAME = getString_u("commonwatchlist.util.GICSList.Media", "Media");
    private static final String MEDIA_NAME_EN = "Media";
    // Name of sub-industry 1101 at index 134.
    private static final String ADVERTISING_NAME = getString_u("commonwatchlist.util.GICSList.Advertising", "Advertising");
    private static final String ADVERTISING_NAME_EN = "Advertising";
    // Name of sub-industry 1102 at index 135.
    private static final String BROADCASTING_NAME = getString_u("commonwatchlist.util.GICSList.Broadcasting", "Broadcasting");
    private static final String BROADCASTING_NAME_EN = "Broadcasting";
    // Name of sub-industry 1103 at index 136.
    private static final String CABLE_SATELLITE_NAME = getString_u("commonwatchlist.util.GICSList.CableSatellite", "Cable & Satellite");
    private static final String CABLE_SATELLITE_NAME_EN = "Cable & Satellite";
    // Name of sub-industry 1105 at index 137. Id 1104 goes to the movies node under a different
    // industry.
    private static final String PUBLISHING_NAME = getString_u("commonwatchlist.util.GICSList.Publishing", "Publishing");
    private static final String PUBLISHING_NAME_EN = "Publishing";
    // Name of industry 1238, range 138 to 139. Its key has the 20180928 prefix.
    private static final String ENTERTAINMENT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.Entertainment", "Entertainment");
    private static final String ENTERTAINMENT_NAME_EN = "Entertainment";
    // Name of sub-industry 1104 at index 138.
    private static final String MOVIES_ENTERTAINMENT_NAME = getString_u("commonwatchlist.util.GICSList.MoviesEntertainment", "Movies & Entertainment");
    private static final String MOVIES_ENTERTAINMENT_NAME_EN = "Movies & Entertainment";
    // Name of sub-industry 1239 at index 139. Its key has the 20180928 prefix.
    private static final String INTERACTIVE_HOME_ENTERTAINMENT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.InteractiveHomeEntertainment", "Interactive Home Entertainment");
    private static final String INTERACTIVE_HOME_ENTERTAINMENT_NAME_EN = "Interactive Home Entertainment";
    // Shared by industry 1240 and sub-industry 1241 at index 140. This pair lacks the _NAME
    // suffix.
    private static final String INTERACTIVE_MEDIA_SERVICES = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.InteractiveMediaServices", "Interactive Media & Services");
    private static final String INTERACTIVE_MEDIA_SERVICES_EN = "Interactive Media & Services";
    // Name of sector 1222, range 141 to 146.
    private static final String UTILITIES_NAME = getString_u("commonwatchlist.util.GICSList.Utilities", "Utilities");
    private static final String UTILITIES_NAME_EN = "Utilities";
    // Shared by industry 1223 and sub-industry 1224 at index 141. The field says ELECTRONIC, but
    // the key and text say Electric.
    private static final String ELECTRONIC_UTILITIES_NAME = getString_u("commonwatchlist.util.GICSList.ElectricUtilities", "Electric Utilities");
    private static final String ELECTRONIC_UTILITIES_NAME_EN = "Electric Utilities";
    // Shared by industry 1225 and sub-industry 1226 at index 142.
    private static final String GAS_UTILITIES_NAME = getString_u("commonwatchlist.util.GICSList.GasUtilities", "Gas Utilities");
    private static final String GAS_UTILITIES_NAME_EN = "Gas Utilities";
    // Shared by industry 1227 and sub-industry 1228 at index 143.
    private static final String MULTI_UTILITIES_NAME = getString_u("commonwatchlist.util.GICSList.MultiUtilities", "Multi-Utilities");
    private static final String MULTI_UTILITIES_NAME_EN = "Multi-Utilities";
    // Shared by industry 1229 and sub-industry 1230 at index 144.
    private static final String WATER_UTILITIES_NAME = getString_u("commonwatchlist.util.GICSList.WaterUtilities", "Water Utilities");
    private static final String WATER_UTILITIES_NAME_EN = "Water Utilities";
    // Name of industry 1231, range 145 to 146. Its key has the 20230317 prefix.
    private static final String INDEPENDENT_POWER_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.IndependentPower", "Independent Power & Renewable Electricity Producers");
    private static final String INDEPENDENT_POWER_NAME_EN = "Independent Power & Renewable Electricity Producers";
    // Name of sub-industry 1232 at index 145.
    private static final String INDEPENDENT_ENERGY_TRADERS_NAME = getString_u("commonwatchlist.util.GICSList.IndependentEnergyTraders", "Independent Power Producers & Energy Traders");
    private static final String INDEPENDENT_ENERGY_TRADERS_NAME_EN = "Independent Power Producers & Energy Traders";
    // Name of sub-industry 1233 at index 146, the last leaf of sector 1222. The field is spelled
    // ELETRICITY.
    private static final String RENEWABLE_ELETRICITY_NAME = getString_u("commonwatchlist.util.GICSList.RenewableElectricity", "Renewable Electricity");
    private static final String RENEWABLE_ELETRICITY_NAME_EN = "Renewable Electricity";
    // Name of sector 1234, range 147 to 163. Its key has the 20180928 prefix.
    private static final String REAL_ESTATE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.RealEstate", "Real Estate");
    private static final String REAL_ESTATE_NAME_EN = "Real Estate";
    // Shared by industry 1261 and sub-industry 1182 at index 147. In this sector, industry ids
    // count down from 1261.
    private static final String DIVERSIFIED_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.DiversifiedREIT", "Diversified REITs");
    private static final String DIVERSIFIED_REIT_NAME_EN = "Diversified REITs";
    // Shared by industry 1260 and sub-industry 1183 at index 148.
    private static final String INDUSTRIAL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.IndustrialREIT", "Industrial REITs");
    private static final String INDUSTRIAL_REIT_NAME_EN = "Industrial REITs";
    // Shared by industry 1259 and sub-industry 1180 at index 149.
    private static final String HOTEL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.HotelREIT", "Hotel & Resort REITs");
    private static final String HOTEL_REIT_NAME_EN = "Hotel & Resort REITs";
    // Shared by industry 1258 and sub-industry 1185 at index 150.
    private static final String OFFICE_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.OfficeREIT", "Office REITs");
    private static final String OFFICE_REIT_NAME_EN = "Office REITs";
    // Shared by industry 1257 and sub-industry 1181 at index 151.
    private static final String HEALTH_CARE_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.HealthCareREIT", "Health Care REITs");
    private static final String HEALTH_CARE_REIT_NAME_EN = "Health Care REITs";
    // Name of industry 1256, range 152 to 153.
    private static final String RESIDENTIAL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.ResidentialREIT", "Residential REITs");
    private static final String RESIDENTIAL_REIT_NAME_EN = "Residential REITs";
    // Name of sub-industry 1255 at index 152. Its key has the 20230317 prefix.
    private static final String MULTI_FAMILY_RESIDENTIAL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.MultiFamilyResidentialREIT", "Multi-Family Residential REITs");
    private static final String MULTI_FAMILY_RESIDENTIAL_REIT_NAME_EN = "Multi-Family Residential REITs";
    // Name of sub-industry 1254 at index 153.
    private static final String SINGLE_FAMILY_RESIDENTIAL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.SingleFamilyResidentialREIT", "Single-Family Residential REITs");
    private static final String SINGLE_FAMILY_RESIDENTIAL_REIT_NAME_EN = "Single-Family Residential REITs";
    // Shared by industry 1253 and sub-industry 1187 at index 154.
    private static final String RETAIL_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.RetailREIT", "Retail REITs");
    private static final String RETAIL_REIT_NAME_EN = "Retail REITs";
    // Name of industry 1252, range 155 to 159. It has five sub-industries.
    private static final String SPECIALIZED_REIT_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20180928.SpecializedREIT", "Specialized REITs");
    private static final String SPECIALIZED_REIT_NAME_EN = "Specialized REITs";
    // Name of sub-industry 1188 at index 155.
    private static final String OTHER_SPECIALIZED_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.OtherSpecializedREIT", "Other Specialized REITs");
    private static final String OTHER_SPECIALIZED_NAME_EN = "Other Specialized REITs";
    // Name of sub-industry 1248 at index 156.
    private static final String SELF_STORAGE_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.SelfStorageREIT", "Self-Storage REITs");
    private static final String SELF_STORAGE_NAME_EN = "Self-Storage REITs";
    // Name of sub-industry 1249 at index 157.
    private static final String TELECOM_TOWER_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.TelecomTowerREIT", "Telecom Tower REITs");
    private static final String TELECOM_TOWER_NAME_EN = "Telecom Tower REITs";
    // Name of sub-industry 1250 at index 158.
    private static final String TIMBER_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.TimberREIT", "Timber REITs");
    private static final String TIMBER_NAME_EN = "Timber REITs";
    // Name of sub-industry 1251 at index 159.
    private static final String DATA_CENTER_NAME = getString_u("commonwatchlist.util.GICSListConstantProvider20230317.DataCenterREIT", "Data Center REITs");
    private static final String DATA_CENTER_NAME_EN = "Data Center REITs";
    // Name of industry 1189, range 160 to 163. It is the final industry of the tree.
    private static final String REAL_ESTATE_MANAGEMENT_NAME = getString_u("commonwatchlist.util.GICSList.RealEstateManagement", "Real Estate Management & Development");
    private static final String REAL_ESTATE_MANAGEMENT_NAME_EN = "Real Estate Management & Development";
    // Name of sub-industry 1190 at index 160.
    private static final String DIVERSIFIED_REAL_ESTATE_NAME = getString_u("commonwatchlist.util.GICSList.DiversifiedRealEstate", "Diversified Real Estate Activities");
    private static final String DIVERSIFIED_REAL_ESTATE_NAME_EN = "Diversified Real Estate Activities";
    // Name of sub-industry 1191 at index 161.
    private static final String REAL_ESTATE_OPERATING_NAME = getString_u("commonwatchlist.util.GICSList.RealEstateOperating", "Real Estate Operating Companies");
    private static final String REAL_ESTATE_OPERATING_NAME_EN = "Real Estate Operating Companies";
    // Name of sub-industry 1192 at index 162.
    private static final String REAL_ESTATE_DEVELOPMENT_NAME = getString_u("commonwatchlist.util.GICSList.RealEstateDevelopment", "Real Estate Development");
    private static final String REAL_ESTATE_DEVELOPMENT_NAME_EN = "Real Estate Development";
    // Name of sub-industry 1193 at index 163. This is the highest leaf index, matching the root's
    // upper bound of 163.
    private static final String REAL_ESTATE_SERVICES_NAME = getString_u("commonwatchlist.util.GICSList.RealEstateServices", "Real Estate Services");
    private static final String REAL_ESTATE_SERVICES_NAME_EN = "Real Estate Services";

    // Full GICS tree, built lazily on first request
    private static GICSList list;
    // Must stay declared after every name constant. Static initialisers run in textual order, so
    // placed earlier, createLocalizationMap would read the getString_u-backed fields while still
    // null. ConcurrentHashMap rejects null keys and values with a NullPointerException, so a null
    // lookup result would also fail class initialisation here.
    private static final Map<String, String> LOCALIZATION_MAP = createLocalizationMap();

    // Fills the inherited provider state by passing updateGICS the same cached tree that makeList
    // returns, built on demand if this is the first request.
    @Override
    protected void retrieveAllIndustry() {
        updateGICS(makeList());
    }

    // Builds the tree once and caches it in list. Later calls return that same instance, so names
    // fetched at first build are the ones kept. Sector ranges are consecutive and jointly cover 1
    // to 163: for example, energy ends at 7 and materials starts at 8.
    public static GICSList makeList() {
        // Only the first call, when list is still null, runs the build. Every later call goes
        // straight to the return.
        if (list == null) {
            // The order of adds here is the order in which sectors appear as the root's children.
            List<GICSList> sectors = new ArrayList<>();
            // Energy holds 7 leaves, 2 under industry 1002 and 5 under 1005, hence the range 1 to
            // 7.
            sectors.add(createGICSList(1001, 1, 7, ENERGY_NAME, makeEnergyIndustries()));
            // Materials spans 17 leaves: 5, 1, 2, 7 and 2 across its industries, giving 8 to 24.
            sectors.add(createGICSList(1011, 8, 24, MATERIALS_NAME, makeMaterialsIndustries()));
            // Industrials holds 27 leaves, indices 25 to 51.
            sectors.add(createGICSList(1033, 25, 51, INDUSTRIALS, makeIndustrialIndustries()));
            // Consumer discretionary holds 27 leaves, indices 52 to 78.
            sectors.add(createGICSList(1073, 52, 78, CONSUMER_DISCRETIONARY_NAME, makeConsumerDiscretionaryIndustries()));
            // Consumer staples holds 12 leaves, 79 to 90.
            sectors.add(createGICSList(1121, 79, 90, CONSUMER_STAPLES_NAME, makeConsumerStaplesIndustries()));
            // Health care holds 10 leaves, 91 to 100.
            sectors.add(createGICSList(1140, 91, 100, HEALTH_CARE_NAME, makeHealthCareIndustries()));
            // Financials holds 18 leaves, 101 to 118. The mortgage industry takes the last index
            // even though its name is declared before insurance.
            sectors.add(createGICSList(1157, 101, 118, FINANCIALS_NAME, makeFinancialsIndustries()));
            // Information technology holds 12 leaves, 119 to 130.
            sectors.add(createGICSList(1194, 119, 130, INFORMATION_TECHNOLOGY_NAME, makeInformationIndustries()));
            // Communication holds 10 leaves, 131 to 140, including the media ids from the 1100
            // block.
            sectors.add(createGICSList(1216, 131, 140, COMMUNICATION_NAME, makeCommunicationIndustries()));
            // Utilities holds 6 leaves, 141 to 146.
            sectors.add(createGICSList(1222, 141, 146, UTILITIES_NAME, makeUtilitiesIndustries()));
            // Real estate holds 17 leaves, 147 to 163.
            sectors.add(createGICSList(1234, 147, 163, REAL_ESTATE_NAME, makeRealEstateIndustries()));
            // The root is created last, wrapping all 11 sectors. Its range of 1 to 163 equals the
            // first sector's min and the last sector's max.
            list = createGICSList(1000, 1, 163, ALL_INDUSTRY_NAME, sectors);
        }

        // Returns the cached root, which is the same object on every call after the first.
        return list;
    }

    // Returns the two energy industries in display order. Each call makes new nodes, but makeList
    // calls this only during its single build.
    @NotNull
    private static List<GICSList> makeEnergyIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Industry range 1 to 2 is the union of its children's single indices 1 and 2. Changing a
        // child index requires changing this bound too.
        industries.add(createGICSList(1002, 1, 2, ENERGY_EQUIPMENT_NAME,
            createGICSList(1003, 1, 1, OIL_DRILLING_NAME),
            createGICSList(1004, 2, 2, OIL_EQUIPMENT_NAME))
        );
        // Five children occupy indices 3 to 7, continuing straight after industry 1002's last
        // index of 2.
        industries.add(createGICSList(1005, 3, 7, OIL_FUELS_NAME,
            createGICSList(1006, 3, 3, INTEGRATED_OIL_NAME),
            createGICSList(1007, 4, 4, OIL_EXPLORATION_NAME),
            createGICSList(1008, 5, 5, OIL_REFINING_NAME),
            createGICSList(1009, 6, 6, OIL_STORAGE_NAME),
            createGICSList(1010, 7, 7, COAL_FUELS_NAME))
        );
        return industries;
    }

    // Builds the five materials industries, covering leaves 8 to 24 without gaps.
    @NotNull
    private static List<GICSList> makeMaterialsIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Five chemical leaves take indices 8 to 12 in declaration order.
        industries.add(createGICSList(1012, 8, 12, CHEMICALS_NAME,
            createGICSList(1013, 8, 8, COMMODITY_CHEMICALS_NAME),
            createGICSList(1014, 9, 9, DIVERSIFIED_CHEMICALS_NAME),
            createGICSList(1015, 10, 10, FERTILIZERS_CHEMICALS_NAME),
            createGICSList(1016, 11, 11, INDUSTRIAL_GASES_NAME),
            createGICSList(1017, 12, 12, SPECIALTY_CHEMICALS))
        );
        // A single-child industry repeats its own name and index for the child, with a distinct id
        // of 1019 against 1018.
        industries.add(createGICSList(1018, 13, 13, CONSTRUCTION_MATERIALS_NAME,
            createGICSList(1019, 13, 13, CONSTRUCTION_MATERIALS_NAME))
        );
        // Both container leaves are named from constants whose keys use the 20230317 prefix.
        industries.add(createGICSList(1020, 14, 15, CONTAINERS_PACKAGING_NAME,
            createGICSList(1021, 14, 14,METAL_GLASS_PLASTIC_CONTAINERS_NAME),
            createGICSList(1022, 15, 15, PAPER_PLASTIC_PACKAGING_NAME))
        );
        // Seven leaves, 16 to 22. The copper leaf at index 18 uses id 1235, out of step with the
        // 1024 to 1029 run around it.
        industries.add(createGICSList(1023, 16, 22, METALS_MINING_NAME,
            createGICSList(1024, 16, 16, ALUMINUM_NAME),
            createGICSList(1025, 17, 17, DIVERSIFIED_METALS_NAME),
            createGICSList(1235, 18, 18, COPPER_NAME),
            createGICSList(1026,19,19,GOLD_NAME),
            createGICSList(1027, 20, 20, PRECIOUS_METALS_NAME),
            createGICSList(1028, 21, 21, SILVER_NAME),
            createGICSList(1029, 22, 22, STEEL_NAME))
        );
        // Last materials industry. Its max of 24 must equal sector 1011's max in makeList.
        industries.add(createGICSList(1030,23,24,PAPER_FOREST_NAME,
            createGICSList(1031, 23, 23, FOREST_NAME),
            createGICSList(1032, 24, 24, PAPER_NAME))
        );
        return industries;
    }

    // Builds the 14 industrials industries, covering leaves 25 to 51 in order.
    @NotNull
    private static List<GICSList> makeIndustrialIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Single-child pattern: ids 1034 and 1035 share name and index 25.
        industries.add(createGICSList(1034, 25, 25, AEROSPACE_DEFENSE_NAME,
            createGICSList(1035,25, 25, AEROSPACE_DEFENSE_NAME))
        );
        industries.add(createGICSList(1036, 26, 26, BUILDING_PRODUCTS_NAME,
            createGICSList(1037,26, 26, BUILDING_PRODUCTS_NAME))
        );
        industries.add(createGICSList(1038, 27, 27, CONSTRUCTION_ENGINEERING_NAME,
            createGICSList(1039,27, 27, CONSTRUCTION_ENGINEERING_NAME))
        );
        // Two leaves, 28 and 29, so the industry range is 28 to 29.
        industries.add(createGICSList(1040, 28, 29, ELECTRICAL_EQUIPMENT_NAME,
            createGICSList(1041,28, 28, ELECTRICAL_COMPONENTS_NAME),
            createGICSList(1042,29,29, HEAVY_ELECTRICAL_NAME))
        );
        industries.add(createGICSList(1043, 30, 30, INDUSTRIAL_CONGLOMERATES_NAME,
            createGICSList(1044, 30, 30, INDUSTRIAL_CONGLOMERATES_NAME))
        );
        // Children are ordered by index, not id: 1047 at 31 comes before 1046 at 32.
        industries.add(createGICSList(1045, 31, 33, MACHINERY_NAME,
            createGICSList(1047, 31, 31, CONSTRUCTION_MACHINERY_HEAVY_NAME),
            createGICSList(1046, 32, 32, AGRICULTURAL_MACHINERY_NAME),
            createGICSList(1048, 33, 33, INDUSTRIAL_MACHINERY_SUPPLIES_NAME))
        );
        // Uses the package-visible trading name for both industry 1049 and its child 1050.
        industries.add(createGICSList(1049, 34, 34, TRADING_COMPANIES_NAME,
            createGICSList(1050, 34, 34, TRADING_COMPANIES_NAME))
        );
        // Five leaves, 35 to 39.
        industries.add(createGICSList(1051, 35, 39, COMMERCIAL_SERVICES_NAME,
            createGICSList(1052, 35, 35, COMMERCIAL_PRINTING_NAME),
            createGICSList(1053, 36, 36, ENVIRONMENTAL_SERVICES_NAME),
            createGICSList(1054, 37, 37, OFFICE_SERVICES_NAME),
            createGICSList(1055, 38, 38, DIVERSIFIED_SUPPORT_NAME),
            createGICSList(1056, 39, 39, SECURITY_SERVICES_NAME))
        );
        // The data processing leaf carries id 1199 while sitting under this industry at index 42.
        industries.add(createGICSList(1057, 40, 42, PROFESSIONAL_SERVICES_NAME,
            createGICSList(1058, 40, 40, HR_SERVICES_NAME),
            createGICSList(1059, 41, 41, RESEARCH_SERVICES_NAME),
            createGICSList(1199, 42, 42, DATA_PROCESSING_NAME))
        );
        // Each of this and the next two industries is a single-child node, at indices 43, 44 and
        // 45.
        industries.add(createGICSList(1060, 43, 43, AIR_FREIGHT_NAME,
            createGICSList(1061, 43, 43, AIR_FREIGHT_NAME))
        );
        industries.add(createGICSList(1062, 44, 44, PASSENGER_AIRLINES_NAME,
            createGICSList(1063, 44, 44, PASSENGER_AIRLINES_NAME))
        );
        industries.add(createGICSList(1064, 45, 45, MARINE_TRANSPORTATION_NAME,
            createGICSList(1065, 45, 45, MARINE_TRANSPORTATION_NAME))
        );
        // Three leaves, 46 to 48. The cargo and passenger leaves use the newer ids 1242 and 1243.
        industries.add(createGICSList(1066, 46, 48, GROUND_TRANSPORTATION_NAME,
            createGICSList(1067, 46, 46, RAIL_TRANSPORTATION),
                createGICSList(1242, 47, 47, CARGO_GROUND_TRANSPORTATION_NAME),
                createGICSList(1243, 48, 48, PASSENGER_GROUND_TRANSPORTATION_NAME))
        );
        // Final industrials industry. Its max of 51 matches sector 1033's max.
        industries.add(createGICSList(1069, 49, 51, TRANSPORTATION_INFRASTRUCTURE_NAME,
            createGICSList(1070, 49, 49, AIRPORT_SERVICES_NAME),
            createGICSList(1071, 50, 50, HIGHWAYS_RAILTRACKS_NAME),
            createGICSList(1072, 51, 51, MARINE_PORTS_NAME))
        );
        return industries;
    }

    // Builds the ten consumer discretionary industries, covering leaves 52 to 78.
    @NotNull
    private static List<GICSList> makeConsumerDiscretionaryIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Two leaves, 52 and 53, under id 1074.
        industries.add(createGICSList(1074, 52, 53, AUTO_MOBILE_COMPONENTS_NAME,
            createGICSList(1075,52, 52, AUTOMOTIVE_PARTS_EQUIPMENT_NAME),
            createGICSList(1076, 53, 53, TIRES_RUBBER_NAME))
        );
        industries.add(createGICSList(1077, 54, 55, AUTOMOBILES_NAME,
            createGICSList(1078, 54, 54, AUTOMOBILE_MANUFACTURERS_NAME),
            createGICSList(1079, 55, 55, MOTORCYCLE_MANUFACTURERS_NAME))
        );
        // Five household durables leaves, 56 to 60.
        industries.add(createGICSList(1080, 56, 60, HOUSEHOLD_DURABLES_NAME,
            createGICSList(1081, 56,56, CONSUMER_ELECTRONICS_NAME),
            createGICSList(1082,57,57,HOME_FURNISHINGS_NAME),
            createGICSList(1083, 58, 58, HOMEBUILDING_NAME),
            createGICSList(1084,59,59,HOUSEHOLD_APPLIANCES_NAME),
            createGICSList(1085, 60, 60, HOUSEWARES_SPECIALTIES_NAME))
        );
        // Single-child node at index 61, sharing LEISURE_PRODUCTS for both levels.
        industries.add(createGICSList(1086, 61, 61, LEISURE_PRODUCTS,
            createGICSList(1087, 61,61, LEISURE_PRODUCTS))
        );
        // Three leaves, 62 to 64.
        industries.add(createGICSList(1088, 62, 64, TEXTTILES_APPAREL_NAME,
            createGICSList(1089, 62, 62, APPAREL_ACCESSORIES_NAME),
            createGICSList(1090, 63, 63, FOOTWEAR_NAME),
            createGICSList(1091, 64, 64, TEXTTILES_NAME))
        );
        // Four leaves, 65 to 68.
        industries.add(createGICSList(1092, 65, 68, HOTELS_RESTAURANTS_NAME,
            createGICSList(1093, 65, 65, CASINOS_GAMING_NAME),
            createGICSList(1094, 66, 66, HOTELS_RESORTS_NAME),
            createGICSList(1095, 67, 67, LEISURE_FACILITIES_NAME),
            createGICSList(1096, 68, 68, RESTAURANTS_NAME))
        );
        // Two leaves, 69 and 70.
        industries.add(createGICSList(1097, 69, 70, DIVERSIFIED_CONSUMER_NAME,
            createGICSList(1098, 69, 69, EDUCATION_SERVICES_NAME),
            createGICSList(1099, 70, 70, SPECIALIZED_CONSUMER_NAME))
        );
        // Single-child node at 71, with ids 1106 and 1107.
        industries.add(createGICSList(1106, 71, 71, DISTRIBUTORS_NAME,
            createGICSList(1107, 71, 71, DISTRIBUTORS_NAME))
        );
        // Single-child node at 72, with ids 1244 and 1245.
        industries.add(createGICSList(1244, 72, 72, BROADLINE_RETAIL_NAME,
            createGICSList(1245, 72, 72, BROADLINE_RETAIL_NAME))
        );
        // Six leaves, 73 to 78. The last, 78, is the sector's upper bound.
        industries.add(createGICSList(1114, 73, 78, SPECIALTY_RETAIL_NAME,
            createGICSList(1115, 73, 73, APPAREL_RETAIL_NAME),
            createGICSList(1116, 74, 74, COMPUTER_RETAIL_NAME),
            createGICSList(1117, 75, 75, HOME_IMPROVEMENT_RETAIL_NAME),
            createGICSList(1118, 76, 76, OTHER_SPECIALTY_RETAIL_NAME),
            createGICSList(1119, 77, 77, AUTOMOTIVE_RETAIL_NAME),
            createGICSList(1120, 78, 78, HOMEFURNISHING_RETAIL_NAME))
        );
        return industries;
    }

    // Builds the six consumer staples industries, covering leaves 79 to 90.
    @NotNull
    private static List<GICSList> makeConsumerStaplesIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Four leaves, 79 to 82.
        industries.add(createGICSList(1122, 79, 82, CONSUMER_STAPLES_DISTRIBUTION_NAME,
            createGICSList(1123, 79, 79, DRUG_RETAIL_NAME),
            createGICSList(1124, 80, 80, FOOD_DISTRIBUTORS_NAME),
            createGICSList(1125, 81,81,FOOD_RETAIL_NAME),
            createGICSList(1126, 82, 82, CONSUMER_STAPLES_MERCHANDISE_NAME))
        );
        // Three leaves, 83 to 85.
        industries.add(createGICSList(1127, 83, 85, BEVERAGES_NAME,
                createGICSList(1128, 83, 83, BREWERS_NAME),
                createGICSList(1129, 84, 84, DISTILLERS_VINTNERS_NAME),
                createGICSList(1130, 85, 85, SOFT_DRINKS_NON_ALCOHOLIC_NAME))
        );
        // Two leaves, 86 and 87.
        industries.add(createGICSList(1131, 86, 87, FOOD_PRODUCTS_NAME,
                createGICSList(1132, 86, 86, AGRICULTURAL_PRODUCTS_SERVICE_NAME),
                createGICSList(1133, 87, 87, PACKAGED_FOODS_NAME))
        );
        // This and the next two industries are single-child nodes at 88, 89 and 90.
        industries.add(createGICSList(1134, 88, 88, TOBACCO_NAME,
                createGICSList(1135, 88, 88, TOBACCO_NAME))
        );
        industries.add(createGICSList(1136, 89, 89, HOUSEHOLD_PRODUCTS_NAME,
                createGICSList(1137, 89, 89, HOUSEHOLD_PRODUCTS_NAME))
        );
        industries.add(createGICSList(1138, 90, 90, PERSONAL_CARE_PRODUCTS_NAME,
                createGICSList(1139, 90, 90, PERSONAL_CARE_PRODUCTS_NAME))
        );
        return industries;
    }

    // Builds the six health care industries, covering leaves 91 to 100.
    @NotNull
    private static List<GICSList> makeHealthCareIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Two leaves, 91 and 92.
        industries.add(createGICSList(1141, 91, 92, HEALTH_CARE_EQUIPMENT_SUPPLIES_NAME,
            createGICSList(1142, 91, 91, HEALTH_CARE_EQUIPMENT_NAME),
            createGICSList(1143, 92, 92, HEALTH_CARE_SUPPLIES_NAME))
        );
        // Four leaves, 93 to 96.
        industries.add(createGICSList(1144, 93, 96, HEALTH_CARE_PROVIDERS_NAME,
            createGICSList(1145, 93, 93, HEALTH_CARE_DISTRIBUTORS_NAME),
            createGICSList(1146, 94, 94, HEALTH_CARE_SERVICES_NAME),
            createGICSList(1147, 95, 95, HEALTH_CARE_FACILITIES_NAME),
            createGICSList(1148, 96, 96, MANAGED_HEALTH_CARE_NAME))
        );
        // The remaining four industries are single-child nodes at indices 97 to 100.
        industries.add(createGICSList(1149, 97, 97, HEALTH_CARE_TECHNOLOGY_NAME,
            createGICSList(1150, 97, 97, HEALTH_CARE_TECHNOLOGY_NAME))
        );
        industries.add(createGICSList(1151, 98, 98, BIOTECHNOLOGY_NAME,
                createGICSList(1152,98, 98, BIOTECHNOLOGY_NAME))
        );
        industries.add(createGICSList(1153, 99, 99, PHARMACEUTICALS_NAME,
            createGICSList(1154, 99, 99, PHARMACEUTICALS_NAME))
        );
        industries.add(createGICSList(1155, 100, 100, LIFE_SCIENCES_NAME,
            createGICSList(1156, 100, 100, LIFE_SCIENCES_NAME))
        );
        return industries;
    }

    // Builds the six financials industries, covering leaves 101 to 118.
    @NotNull
    private static List<GICSList> makeFinancialsIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Two leaves, 101 and 102.
        industries.add(createGICSList(1158, 101, 102, BANKS_NAME,
            createGICSList(1159, 101, 101, DIVERSIFIED_BANKS_NAME),
            createGICSList(1160, 102, 102, REGIONAL_BANKS_NAME))
        );
        // Five leaves, 103 to 107. The last two carry ids 1246 and 1247.
        industries.add(createGICSList(1163, 103, 107, FINANCIAL_SERVICES_NAME,
            createGICSList(1164, 103, 103, DIVERSIFIED_FINANCIAL_NAME),
            createGICSList(1165, 104, 104, MULTI_SECTOR_HOLDINGS_NAME),
            createGICSList(1166, 105, 105, SPECIALIZED_FINANCE_NAME),
            createGICSList(1246, 106, 106, COMMERCIAL_RESIDENTIAL_MORTGAGE_NAME),
            createGICSList(1247, 107, 107, TRANSACTION_PAYMENT_FINANCE_NAME))
        );
        // Single-child node at 108.
        industries.add(createGICSList(1167, 108, 108, CONSUMER_FINANCE_NAME,
            createGICSList(1168, 108, 108, CONSUMER_FINANCE_NAME))
        );
        // Four leaves, 109 to 112.
        industries.add(createGICSList(1169, 109, 112, CAPITAL_MARKETS_NAME,
            createGICSList(1170, 109, 109, ASSET_MANAGEMENT_NAME),
            createGICSList(1171, 110, 110, INVESTMENT_BANKING_NAME),
            createGICSList(1172, 111, 111, DIVERSIFIED_CAPITAL_NAME),
            createGICSList(1236, 112, 112, FINANCIAL_EXCHANGES_DATA_NAME))
        );
        // Five insurance leaves, 113 to 117. It is placed before the mortgage industry so indices
        // stay ascending.
        industries.add(createGICSList(1173, 113, 117, INSURANCE_NAME,
            createGICSList(1174, 113, 113, INSURANCE_BROKERS_NAME),
            createGICSList(1175, 114, 114, LIFE_INSURANCE_NAME),
            createGICSList(1176, 115, 115, MULTILINE_INSURANCE_NAME),
            createGICSList(1177, 116, 116, PROPERTY_INSURANCE_NAME),
            createGICSList(1178, 117, 117, REINSURANCE_NAME))
        );
        // Last financials industry, at index 118. Its child's name differs from the parent's,
        // unlike other single-child industries.
        industries.add(createGICSList(1237, 118, 118, MORTGAGE_REAL_ESTATE_INV_TRUSTS_NAME,
                createGICSList(1184, 118, 118, MORTGAGE_REIT_NAME))
        );
        return industries;
    }

    // Builds the six information technology industries, covering leaves 119 to 130.
    @NotNull
    private static List<GICSList> makeInformationIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Two leaves, 119 and 120. The second uses id 1196, below its parent's 1197.
        industries.add(createGICSList(1197, 119, 120, IT_SERVICES_NAME,
                createGICSList(1198, 119, 119, IT_CONSULTING_NAME),
                createGICSList(1196, 120, 120, INTERNET_SERVICES_INFRASTRUCTURE_NAME))
        );
        // Two leaves, 121 and 122.
        industries.add(createGICSList(1200, 121, 122, SOFTWARE_NAME,
                createGICSList(1201, 121, 121, APPLICATION_SOFTWARE_NAME),
                createGICSList(1202,  122, 122, SYSTEM_SOFTWARE_NAME))
        );
        // This and the next industry are single-child nodes at 123 and 124.
        industries.add(createGICSList(1204, 123, 123, COMMUNICATIONS_EQUIPMENT_NAME,
                createGICSList(1205, 123, 123, COMMUNICATIONS_EQUIPMENT_NAME))
        );
        industries.add(createGICSList(1206, 124, 124, TECHNOLOGY_HARDWARE_NAME,
                createGICSList(1207, 124, 124, TECHNOLOGY_HARDWARE_NAME))
        );
        // Four leaves, 125 to 128.
        industries.add(createGICSList(1208, 125, 128, ELECTRONIC_EQUIPMENT_COMPONENTS_NAME,
                createGICSList(1209, 125, 125, ELECTRONIC_EQUIPMENT_NAME),
                createGICSList(1210, 126, 126, ELECTRONIC_COMPONENTS_NAME),
                createGICSList(1211, 127, 127, ELECTRONIC_MANUFACTURING_NAME),
                createGICSList(1212, 128, 128, TECHNOLOGY_DISTRIBUTORS_NAME))
        );
        // Two leaves, 129 and 130, closing sector 1194.
        industries.add(createGICSList(1213, 129, 130, SEMICONDUCTORS_EQUIPMENT_NAME,
                createGICSList(1214, 129, 129, SEMICONDUCTOR_MATERIALS_EQUIPMENT_NAME),
                createGICSList(1215, 130, 130, SEMICONDUCTORS_NAME))
        );
        return industries;
    }

    // Builds the five communication industries, covering leaves 131 to 140.
    @NotNull
    private static List<GICSList> makeCommunicationIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Two leaves, 131 and 132.
        industries.add(createGICSList(1217, 131, 132, DIVERSIFIED_TELECOMMUNICATION_NAME,
                createGICSList(1218, 131, 131, ALTERNATIVE_CARRIERS_NAME),
                createGICSList(1219, 132, 132, INTERGRATED_TELECOMMUNICATION_NAME))
        );
        // Single-child node at 133.
        industries.add(createGICSList(1220, 133, 133, WIRELESS_TELECOMMUNICATION_NAME,
                createGICSList(1221, 133, 133, WIRELESS_TELECOMMUNICATION_NAME))
        );
        // Four leaves, 134 to 137, with ids from the 1100 block. Id 1104 is skipped here and used
        // under entertainment.
        industries.add(createGICSList(1100, 134, 137, MEDIA_NAME,
                createGICSList(1101, 134, 134, ADVERTISING_NAME),
                createGICSList(1102, 135, 135, BROADCASTING_NAME),
                createGICSList(1103, 136, 136, CABLE_SATELLITE_NAME),
                createGICSList(1105, 137, 137, PUBLISHING_NAME))
        );
        // Two leaves, 138 and 139. The first reuses id 1104.
        industries.add(createGICSList(1238, 138, 139, ENTERTAINMENT_NAME,
                createGICSList(1104, 138, 138, MOVIES_ENTERTAINMENT_NAME),
                createGICSList(1239, 139, 139, INTERACTIVE_HOME_ENTERTAINMENT_NAME))
        );
        // Single-child node at 140, closing sector 1216.
        industries.add(createGICSList(1240, 140, 140, INTERACTIVE_MEDIA_SERVICES,
                createGICSList(1241, 140, 140, INTERACTIVE_MEDIA_SERVICES))
        );
        return industries;
    }

    // Builds the five utilities industries, covering leaves 141 to 146.
    @NotNull
    private static List<GICSList> makeUtilitiesIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // This and the next three industries are single-child nodes at 141 to 144.
        industries.add(createGICSList(1223, 141, 141, ELECTRONIC_UTILITIES_NAME,
                createGICSList(1224, 141, 141, ELECTRONIC_UTILITIES_NAME))
        );
        industries.add(createGICSList(1225, 142, 142, GAS_UTILITIES_NAME,
                createGICSList(1226, 142, 142, GAS_UTILITIES_NAME))
        );
        industries.add(createGICSList(1227, 143, 143, MULTI_UTILITIES_NAME,
                createGICSList(1228, 143, 143, MULTI_UTILITIES_NAME))
        );
        industries.add(createGICSList(1229, 144, 144, WATER_UTILITIES_NAME,
                createGICSList(1230, 144, 144,WATER_UTILITIES_NAME))
        );
        // Two leaves, 145 and 146, closing sector 1222.
        industries.add(createGICSList(1231, 145, 146, INDEPENDENT_POWER_NAME,
                createGICSList(1232, 145, 145, INDEPENDENT_ENERGY_TRADERS_NAME),
                createGICSList(1233, 146, 146, RENEWABLE_ELETRICITY_NAME))
        );
        return industries;
    }

    // Builds the nine real estate industries, covering leaves 147 to 163.
    private static List<GICSList> makeRealEstateIndustries() {
        List<GICSList> industries = new ArrayList<>();
        // Single-child pattern with ids 1261 and 1182. Industry ids in this helper descend as
        // indices rise.
        industries.add(createGICSList(1261, 147, 147, DIVERSIFIED_REIT_NAME,
                createGICSList(1182, 147, 147, DIVERSIFIED_REIT_NAME))
        );
        industries.add(createGICSList(1260, 148, 148, INDUSTRIAL_REIT_NAME,
                createGICSList(1183, 148, 148, INDUSTRIAL_REIT_NAME))
        );
        industries.add(createGICSList(1259, 149, 149, HOTEL_REIT_NAME,
                createGICSList(1180, 149, 149, HOTEL_REIT_NAME))
        );
        industries.add(createGICSList(1258, 150, 150, OFFICE_REIT_NAME,
                createGICSList(1185, 150, 150, OFFICE_REIT_NAME))
        );
        industries.add(createGICSList(1257, 151, 151, HEALTH_CARE_REIT_NAME,
                createGICSList(1181, 151, 151, HEALTH_CARE_REIT_NAME))
        );
        // Two leaves, 152 and 153.
        industries.add(createGICSList(1256, 152, 153, RESIDENTIAL_REIT_NAME,
                createGICSList(1255, 152, 152, MULTI_FAMILY_RESIDENTIAL_REIT_NAME),
                createGICSList(1254, 153, 153, SINGLE_FAMILY_RESIDENTIAL_REIT_NAME))
        );
        // Single-child node at 154.
        industries.add(createGICSList(1253, 154, 154, RETAIL_REIT_NAME,
                createGICSList(1187, 154, 154, RETAIL_REIT_NAME))
        );
        // Five leaves, 155 to 159. The first keeps the older id 1188, and the rest run 1248 to
        // 1251.
        industries.add(createGICSList(1252, 155, 159, SPECIALIZED_REIT_NAME,
                createGICSList(1188, 155, 155, OTHER_SPECIALIZED_NAME),
                createGICSList(1248, 156, 156, SELF_STORAGE_NAME),
                createGICSList(1249, 157, 157, TELECOM_TOWER_NAME),
                createGICSList(1250, 158, 158, TIMBER_NAME),
                createGICSList(1251, 159, 159, DATA_CENTER_NAME))
        );
        // Four leaves, 160 to 163. The last is the tree's final index.
        industries.add(createGICSList(1189, 160, 163, REAL_ESTATE_MANAGEMENT_NAME,
                createGICSList(1190, 160, 160, DIVERSIFIED_REAL_ESTATE_NAME),
                createGICSList(1191, 161, 161, REAL_ESTATE_OPERATING_NAME),
                createGICSList(1192, 162, 162, REAL_ESTATE_DEVELOPMENT_NAME),
                createGICSList(1193, 163, 163, REAL_ESTATE_SERVICES_NAME))
        );
        return industries;
    }

    // Varargs form used for industries and leaves. Calling it with no children passes an empty
    // array, so a leaf gets an empty child list.
    private static GICSList createGICSList(int watchListId, int minIndustry, int maxIndustry, String name, GICSList... children) {
        // Arrays.asList yields a fixed-size list backed by the array, so these child lists cannot
        // be added to or removed from.
        return createGICSList(watchListId, minIndustry, maxIndustry, name, Arrays.asList(children));
    }

    // List form, used for sectors and the root, whose child lists are ArrayLists. Java selects it
    // because the argument is a List rather than GICSList values.
    private static GICSList createGICSList(int watchListId, int minIndustry, int maxIndustry, String name, List<GICSList> children) {
        return new GICSList(watchListId, minIndustry, maxIndustry, name, children);
    }

    // Maps each English literal to its getString_u result, one put per name constant. A constant
    // used at two tree levels still yields a single entry. If two English literals were equal, the
    // later put would overwrite the earlier.
    private static Map<String, String> createLocalizationMap() {
        // ConcurrentHashMap allows concurrent reads from getLocalizedList. It also throws on any
        // null key or value put below.
        Map<String, String> localizationMap = new ConcurrentHashMap<>();

        // The root name is registered first. Entry order otherwise follows the sectors and does
        // not affect lookups.
        localizationMap.put(ALL_INDUSTRY_NAME_EN, ALL_INDUSTRY_NAME);
        localizationMap.put(ENERGY_NAME_EN, ENERGY_NAME);
        localizationMap.put(ENERGY_EQUIPMENT_NAME_EN, ENERGY_EQUIPMENT_NAME);
        localizationMap.put(OIL_DRILLING_NAME_EN, OIL_DRILLING_NAME);
        localizationMap.put(OIL_EQUIPMENT_NAME_EN, OIL_EQUIPMENT_NAME);
        localizationMap.put(OIL_FUELS_NAME_EN, OIL_FUELS_NAME);
        localizationMap.put(INTEGRATED_OIL_NAME_EN, INTEGRATED_OIL_NAME);
        localizationMap.put(OIL_EXPLORATION_NAME_EN, OIL_EXPLORATION_NAME);
        localizationMap.put(OIL_REFINING_NAME_EN, OIL_REFINING_NAME);
        localizationMap.put(OIL_STORAGE_NAME_EN, OIL_STORAGE_NAME);
        localizationMap.put(COAL_FUELS_NAME_EN, COAL_FUELS_NAME);
        localizationMap.put(MATERIALS_NAME_EN, MATERIALS_NAME);
        localizationMap.put(CHEMICALS_NAME_EN, CHEMICALS_NAME);
        localizationMap.put(COMMODITY_CHEMICALS_NAME_EN, COMMODITY_CHEMICALS_NAME);
        localizationMap.put(DIVERSIFIED_CHEMICALS_NAME_EN, DIVERSIFIED_CHEMICALS_NAME);
        localizationMap.put(FERTILIZERS_CHEMICALS_NAME_EN, FERTILIZERS_CHEMICALS_NAME);
        localizationMap.put(INDUSTRIAL_GASES_NAME_EN, INDUSTRIAL_GASES_NAME);
        localizationMap.put(SPECIALTY_CHEMICALS_EN, SPECIALTY_CHEMICALS);
        // One entry serves both the industry and sub-industry nodes named
        // CONSTRUCTION_MATERIALS_NAME.
        localizationMap.put(CONSTRUCTION_MATERIALS_NAME_EN, CONSTRUCTION_MATERIALS_NAME);
        localizationMap.put(CONTAINERS_PACKAGING_NAME_EN, CONTAINERS_PACKAGING_NAME);
        localizationMap.put(METAL_GLASS_PLASTIC_CONTAINERS_NAME_EN, METAL_GLASS_PLASTIC_CONTAINERS_NAME);
        localizationMap.put(PAPER_PLASTIC_PACKAGING_NAME_EN, PAPER_PLASTIC_PACKAGING_NAME);
        localizationMap.put(METALS_MINING_NAME_EN, METALS_MINING_NAME);
        localizationMap.put(ALUMINUM_NAME_EN, ALUMINUM_NAME);
        localizationMap.put(DIVERSIFIED_METALS_NAME_EN, DIVERSIFIED_METALS_NAME);
        localizationMap.put(COPPER_NAME_EN, COPPER_NAME);
        localizationMap.put(GOLD_NAME_EN, GOLD_NAME);
        localizationMap.put(PRECIOUS_METALS_NAME_EN, PRECIOUS_METALS_NAME);
        localizationMap.put(SILVER_NAME_EN, SILVER_NAME);
        localizationMap.put(STEEL_NAME_EN, STEEL_NAME);
        localizationMap.put(PAPER_FOREST_NAME_EN, PAPER_FOREST_NAME);
        localizationMap.put(FOREST_NAME_EN, FOREST_NAME);
        localizationMap.put(PAPER_NAME_EN, PAPER_NAME);
        localizationMap.put(INDUSTRIALS_EN, INDUSTRIALS);
        localizationMap.put(AEROSPACE_DEFENSE_NAME_EN, AEROSPACE_DEFENSE_NAME);
        localizationMap.put(BUILDING_PRODUCTS_NAME_EN, BUILDING_PRODUCTS_NAME);
        localizationMap.put(CONSTRUCTION_ENGINEERING_NAME_EN, CONSTRUCTION_ENGINEERING_NAME);
        localizationMap.put(ELECTRICAL_EQUIPMENT_NAME_EN, ELECTRICAL_EQUIPMENT_NAME);
        localizationMap.put(ELECTRICAL_COMPONENTS_NAME_EN, ELECTRICAL_COMPONENTS_NAME);
        localizationMap.put(HEAVY_ELECTRICAL_NAME_EN, HEAVY_ELECTRICAL_NAME);
        localizationMap.put(INDUSTRIAL_CONGLOMERATES_NAME_EN, INDUSTRIAL_CONGLOMERATES_NAME);
        localizationMap.put(MACHINERY_NAME_EN, MACHINERY_NAME);
        localizationMap.put(CONSTRUCTION_MACHINERY_HEAVY_NAME_EN, CONSTRUCTION_MACHINERY_HEAVY_NAME);
        localizationMap.put(AGRICULTURAL_MACHINERY_NAME_EN, AGRICULTURAL_MACHINERY_NAME);
        localizationMap.put(INDUSTRIAL_MACHINERY_SUPPLIES_NAME_EN, INDUSTRIAL_MACHINERY_SUPPLIES_NAME);
        // The package-visible trading pair is registered like the private ones.
        localizationMap.put(TRADING_COMPANIES_NAME_EN, TRADING_COMPANIES_NAME);
        localizationMap.put(COMMERCIAL_SERVICES_NAME_EN, COMMERCIAL_SERVICES_NAME);
        localizationMap.put(COMMERCIAL_PRINTING_NAME_EN, COMMERCIAL_PRINTING_NAME);
        localizationMap.put(ENVIRONMENTAL_SERVICES_NAME_EN, ENVIRONMENTAL_SERVICES_NAME);
        localizationMap.put(OFFICE_SERVICES_NAME_EN, OFFICE_SERVICES_NAME);
        localizationMap.put(DIVERSIFIED_SUPPORT_NAME_EN, DIVERSIFIED_SUPPORT_NAME);
        localizationMap.put(SECURITY_SERVICES_NAME_EN, SECURITY_SERVICES_NAME);
        localizationMap.put(PROFESSIONAL_SERVICES_NAME_EN, PROFESSIONAL_SERVICES_NAME);
        localizationMap.put(HR_SERVICES_NAME_EN, HR_SERVICES_NAME);
        localizationMap.put(RESEARCH_SERVICES_NAME_EN, RESEARCH_SERVICES_NAME);
        localizationMap.put(DATA_PROCESSING_NAME_EN, DATA_PROCESSING_NAME);
        localizationMap.put(AIR_FREIGHT_NAME_EN, AIR_FREIGHT_NAME);
        localizationMap.put(PASSENGER_AIRLINES_NAME_EN, PASSENGER_AIRLINES_NAME);
        localizationMap.put(MARINE_TRANSPORTATION_NAME_EN, MARINE_TRANSPORTATION_NAME);
        localizationMap.put(GROUND_TRANSPORTATION_NAME_EN, GROUND_TRANSPORTATION_NAME);
        localizationMap.put(RAIL_TRANSPORTATION_EN, RAIL_TRANSPORTATION);
        localizationMap.put(CARGO_GROUND_TRANSPORTATION_NAME_EN, CARGO_GROUND_TRANSPORTATION_NAME);
        localizationMap.put(PASSENGER_GROUND_TRANSPORTATION_NAME_EN, PASSENGER_GROUND_TRANSPORTATION_NAME);
        localizationMap.put(TRANSPORTATION_INFRASTRUCTURE_NAME_EN, TRANSPORTATION_INFRASTRUCTURE_NAME);
        localizationMap.put(AIRPORT_SERVICES_NAME_EN, AIRPORT_SERVICES_NAME);
        localizationMap.put(HIGHWAYS_RAILTRACKS_NAME_EN, HIGHWAYS_RAILTRACKS_NAME);
        localizationMap.put(MARINE_PORTS_NAME_EN, MARINE_PORTS_NAME);
        localizationMap.put(CONSUMER_DISCRETIONARY_NAME_EN, CONSUMER_DISCRETIONARY_NAME);
        localizationMap.put(AUTO_MOBILE_COMPONENTS_NAME_EN, AUTO_MOBILE_COMPONENTS_NAME);
        localizationMap.put(AUTOMOTIVE_PARTS_EQUIPMENT_NAME_EN, AUTOMOTIVE_PARTS_EQUIPMENT_NAME);
        localizationMap.put(TIRES_RUBBER_NAME_EN, TIRES_RUBBER_NAME);
        localizationMap.put(AUTOMOBILES_NAME_EN, AUTOMOBILES_NAME);
        localizationMap.put(AUTOMOBILE_MANUFACTURERS_NAME_EN, AUTOMOBILE_MANUFACTURERS_NAME);
        localizationMap.put(MOTORCYCLE_MANUFACTURERS_NAME_EN, MOTORCYCLE_MANUFACTURERS_NAME);
        localizationMap.put(HOUSEHOLD_DURABLES_NAME_EN, HOUSEHOLD_DURABLES_NAME);
        localizationMap.put(CONSUMER_ELECTRONICS_NAME_EN, CONSUMER_ELECTRONICS_NAME);
        localizationMap.put(HOME_FURNISHINGS_NAME_EN, HOME_FURNISHINGS_NAME);
        localizationMap.put(HOMEBUILDING_NAME_EN, HOMEBUILDING_NAME);
        localizationMap.put(HOUSEHOLD_APPLIANCES_NAME_EN, HOUSEHOLD_APPLIANCES_NAME);
        localizationMap.put(HOUSEWARES_SPECIALTIES_NAME_EN, HOUSEWARES_SPECIALTIES_NAME);
        localizationMap.put(LEISURE_PRODUCTS_EN, LEISURE_PRODUCTS);
        localizationMap.put(TEXTTILES_APPAREL_NAME_EN, TEXTTILES_APPAREL_NAME);
        localizationMap.put(APPAREL_ACCESSORIES_NAME_EN, APPAREL_ACCESSORIES_NAME);
        localizationMap.put(FOOTWEAR_NAME_EN, FOOTWEAR_NAME);
        localizationMap.put(TEXTTILES_NAME_EN, TEXTTILES_NAME);
        localizationMap.put(HOTELS_RESTAURANTS_NAME_EN, HOTELS_RESTAURANTS_NAME);
        localizationMap.put(CASINOS_GAMING_NAME_EN, CASINOS_GAMING_NAME);
        localizationMap.put(HOTELS_RESORTS_NAME_EN, HOTELS_RESORTS_NAME);
        localizationMap.put(LEISURE_FACILITIES_NAME_EN, LEISURE_FACILITIES_NAME);
        localizationMap.put(RESTAURANTS_NAME_EN, RESTAURANTS_NAME);
        localizationMap.put(DIVERSIFIED_CONSUMER_NAME_EN, DIVERSIFIED_CONSUMER_NAME);
        localizationMap.put(EDUCATION_SERVICES_NAME_EN, EDUCATION_SERVICES_NAME);
        localizationMap.put(SPECIALIZED_CONSUMER_NAME_EN, SPECIALIZED_CONSUMER_NAME);
        localizationMap.put(DISTRIBUTORS_NAME_EN, DISTRIBUTORS_NAME);
        localizationMap.put(BROADLINE_RETAIL_NAME_EN, BROADLINE_RETAIL_NAME);
        localizationMap.put(SPECIALTY_RETAIL_NAME_EN, SPECIALTY_RETAIL_NAME);
        localizationMap.put(APPAREL_RETAIL_NAME_EN, APPAREL_RETAIL_NAME);
        localizationMap.put(COMPUTER_RETAIL_NAME_EN, COMPUTER_RETAIL_NAME);
        localizationMap.put(HOME_IMPROVEMENT_RETAIL_NAME_EN, HOME_IMPROVEMENT_RETAIL_NAME);
        localizationMap.put(OTHER_SPECIALTY_RETAIL_NAME_EN, OTHER_SPECIALTY_RETAIL_NAME);
        localizationMap.put(AUTOMOTIVE_RETAIL_NAME_EN, AUTOMOTIVE_RETAIL_NAME);
        localizationMap.put(HOMEFURNISHING_RETAIL_NAME_EN, HOMEFURNISHING_RETAIL_NAME);
        localizationMap.put(CONSUMER_STAPLES_NAME_EN, CONSUMER_STAPLES_NAME);
        localizationMap.put(CONSUMER_STAPLES_DISTRIBUTION_NAME_EN, CONSUMER_STAPLES_DISTRIBUTION_NAME);
        localizationMap.put(DRUG_RETAIL_NAME_EN, DRUG_RETAIL_NAME);
        localizationMap.put(FOOD_DISTRIBUTORS_NAME_EN, FOOD_DISTRIBUTORS_NAME);
        localizationMap.put(FOOD_RETAIL_NAME_EN, FOOD_RETAIL_NAME);
        localizationMap.put(CONSUMER_STAPLES_MERCHANDISE_NAME_EN, CONSUMER_STAPLES_MERCHANDISE_NAME);
        localizationMap.put(BEVERAGES_NAME_EN, BEVERAGES_NAME);
        localizationMap.put(BREWERS_NAME_EN, BREWERS_NAME);
        localizationMap.put(DISTILLERS_VINTNERS_NAME_EN, DISTILLERS_VINTNERS_NAME);
        localizationMap.put(SOFT_DRINKS_NON_ALCOHOLIC_NAME_EN, SOFT_DRINKS_NON_ALCOHOLIC_NAME);
        localizationMap.put(FOOD_PRODUCTS_NAME_EN, FOOD_PRODUCTS_NAME);
        localizationMap.put(AGRICULTURAL_PRODUCTS_SERVICE_NAME_EN, AGRICULTURAL_PRODUCTS_SERVICE_NAME);
        localizationMap.put(PACKAGED_FOODS_NAME_EN, PACKAGED_FOODS_NAME);
        localizationMap.put(TOBACCO_NAME_EN, TOBACCO_NAME);
        localizationMap.put(HOUSEHOLD_PRODUCTS_NAME_EN, HOUSEHOLD_PRODUCTS_NAME);
        localizationMap.put(PERSONAL_CARE_PRODUCTS_NAME_EN, PERSONAL_CARE_PRODUCTS_NAME);
        localizationMap.put(HEALTH_CARE_NAME_EN, HEALTH_CARE_NAME);
        localizationMap.put(HEALTH_CARE_EQUIPMENT_SUPPLIES_NAME_EN, HEALTH_CARE_EQUIPMENT_SUPPLIES_NAME);
        localizationMap.put(HEALTH_CARE_EQUIPMENT_NAME_EN, HEALTH_CARE_EQUIPMENT_NAME);
        localizationMap.put(HEALTH_CARE_SUPPLIES_NAME_EN, HEALTH_CARE_SUPPLIES_NAME);
        localizationMap.put(HEALTH_CARE_PROVIDERS_NAME_EN, HEALTH_CARE_PROVIDERS_NAME);
        localizationMap.put(HEALTH_CARE_DISTRIBUTORS_NAME_EN, HEALTH_CARE_DISTRIBUTORS_NAME);
        localizationMap.put(HEALTH_CARE_SERVICES_NAME_EN, HEALTH_CARE_SERVICES_NAME);
        localizationMap.put(HEALTH_CARE_FACILITIES_NAME_EN, HEALTH_CARE_FACILITIES_NAME);
        localizationMap.put(MANAGED_HEALTH_CARE_NAME_EN, MANAGED_HEALTH_CARE_NAME);
        localizationMap.put(HEALTH_CARE_TECHNOLOGY_NAME_EN, HEALTH_CARE_TECHNOLOGY_NAME);
        localizationMap.put(BIOTECHNOLOGY_NAME_EN, BIOTECHNOLOGY_NAME);
        localizationMap.put(PHARMACEUTICALS_NAME_EN, PHARMACEUTICALS_NAME);
        localizationMap.put(LIFE_SCIENCES_NAME_EN, LIFE_SCIENCES_NAME);
        localizationMap.put(FINANCIALS_NAME_EN, FINANCIALS_NAME);
        localizationMap.put(BANKS_NAME_EN, BANKS_NAME);
        localizationMap.put(DIVERSIFIED_BANKS_NAME_EN, DIVERSIFIED_BANKS_NAME);
        localizationMap.put(REGIONAL_BANKS_NAME_EN, REGIONAL_BANKS_NAME);
        localizationMap.put(FINANCIAL_SERVICES_NAME_EN, FINANCIAL_SERVICES_NAME);
        localizationMap.put(DIVERSIFIED_FINANCIAL_NAME_EN, DIVERSIFIED_FINANCIAL_NAME);
        localizationMap.put(MULTI_SECTOR_HOLDINGS_NAME_EN, MULTI_SECTOR_HOLDINGS_NAME);
        localizationMap.put(SPECIALIZED_FINANCE_NAME_EN, SPECIALIZED_FINANCE_NAME);
        localizationMap.put(COMMERCIAL_RESIDENTIAL_MORTGAGE_NAME_EN, COMMERCIAL_RESIDENTIAL_MORTGAGE_NAME);
        localizationMap.put(TRANSACTION_PAYMENT_FINANCE_NAME_EN, TRANSACTION_PAYMENT_FINANCE_NAME);
        localizationMap.put(CONSUMER_FINANCE_NAME_EN, CONSUMER_FINANCE_NAME);
        localizationMap.put(CAPITAL_MARKETS_NAME_EN, CAPITAL_MARKETS_NAME);
        localizationMap.put(ASSET_MANAGEMENT_NAME_EN, ASSET_MANAGEMENT_NAME);
        localizationMap.put(INVESTMENT_BANKING_NAME_EN, INVESTMENT_BANKING_NAME);
        localizationMap.put(DIVERSIFIED_CAPITAL_NAME_EN, DIVERSIFIED_CAPITAL_NAME);
        localizationMap.put(FINANCIAL_EXCHANGES_DATA_NAME_EN, FINANCIAL_EXCHANGES_DATA_NAME);
        localizationMap.put(MORTGAGE_REAL_ESTATE_INV_TRUSTS_NAME_EN, MORTGAGE_REAL_ESTATE_INV_TRUSTS_NAME);
        localizationMap.put(MORTGAGE_REIT_NAME_EN, MORTGAGE_REIT_NAME);
        localizationMap.put(INSURANCE_NAME_EN, INSURANCE_NAME);
        localizationMap.put(INSURANCE_BROKERS_NAME_EN, INSURANCE_BROKERS_NAME);
        localizationMap.put(LIFE_INSURANCE_NAME_EN, LIFE_INSURANCE_NAME);
        localizationMap.put(MULTILINE_INSURANCE_NAME_EN, MULTILINE_INSURANCE_NAME);
        localizationMap.put(PROPERTY_INSURANCE_NAME_EN, PROPERTY_INSURANCE_NAME);
        localizationMap.put(REINSURANCE_NAME_EN, REINSURANCE_NAME);
        localizationMap.put(INFORMATION_TECHNOLOGY_NAME_EN, INFORMATION_TECHNOLOGY_NAME);
        localizationMap.put(IT_SERVICES_NAME_EN, IT_SERVICES_NAME);
        localizationMap.put(IT_CONSULTING_NAME_EN, IT_CONSULTING_NAME);
        localizationMap.put(INTERNET_SERVICES_INFRASTRUCTURE_NAME_EN, INTERNET_SERVICES_INFRASTRUCTURE_NAME);
        localizationMap.put(SOFTWARE_NAME_EN, SOFTWARE_NAME);
        localizationMap.put(APPLICATION_SOFTWARE_NAME_EN, APPLICATION_SOFTWARE_NAME);
        localizationMap.put(SYSTEM_SOFTWARE_NAME_EN, SYSTEM_SOFTWARE_NAME);
        localizationMap.put(COMMUNICATIONS_EQUIPMENT_NAME_EN, COMMUNICATIONS_EQUIPMENT_NAME);
        localizationMap.put(TECHNOLOGY_HARDWARE_NAME_EN, TECHNOLOGY_HARDWARE_NAME);
        localizationMap.put(ELECTRONIC_EQUIPMENT_COMPONENTS_NAME_EN, ELECTRONIC_EQUIPMENT_COMPONENTS_NAME);
        localizationMap.put(ELECTRONIC_EQUIPMENT_NAME_EN, ELECTRONIC_EQUIPMENT_NAME);
        localizationMap.put(ELECTRONIC_COMPONENTS_NAME_EN, ELECTRONIC_COMPONENTS_NAME);
        localizationMap.put(ELECTRONIC_MANUFACTURING_NAME_EN, ELECTRONIC_MANUFACTURING_NAME);
        localizationMap.put(TECHNOLOGY_DISTRIBUTORS_NAME_EN, TECHNOLOGY_DISTRIBUTORS_NAME);
        localizationMap.put(SEMICONDUCTORS_EQUIPMENT_NAME_EN, SEMICONDUCTORS_EQUIPMENT_NAME);
        localizationMap.put(SEMICONDUCTOR_MATERIALS_EQUIPMENT_NAME_EN, SEMICONDUCTOR_MATERIALS_EQUIPMENT_NAME);
        localizationMap.put(SEMICONDUCTORS_NAME_EN, SEMICONDUCTORS_NAME);
        localizationMap.put(COMMUNICATION_NAME_EN, COMMUNICATION_NAME);
        localizationMap.put(DIVERSIFIED_TELECOMMUNICATION_NAME_EN, DIVERSIFIED_TELECOMMUNICATION_NAME);
        localizationMap.put(ALTERNATIVE_CARRIERS_NAME_EN, ALTERNATIVE_CARRIERS_NAME);
        localizationMap.put(INTERGRATED_TELECOMMUNICATION_NAME_EN, INTERGRATED_TELECOMMUNICATION_NAME);
        localizationMap.put(WIRELESS_TELECOMMUNICATION_NAME_EN, WIRELESS_TELECOMMUNICATION_NAME);
        localizationMap.put(MEDIA_NAME_EN, MEDIA_NAME);
        localizationMap.put(ADVERTISING_NAME_EN, ADVERTISING_NAME);
        localizationMap.put(BROADCASTING_NAME_EN, BROADCASTING_NAME);
        localizationMap.put(CABLE_SATELLITE_NAME_EN, CABLE_SATELLITE_NAME);
        localizationMap.put(PUBLISHING_NAME_EN, PUBLISHING_NAME);
        localizationMap.put(ENTERTAINMENT_NAME_EN, ENTERTAINMENT_NAME);
        localizationMap.put(MOVIES_ENTERTAINMENT_NAME_EN, MOVIES_ENTERTAINMENT_NAME);
        localizationMap.put(INTERACTIVE_HOME_ENTERTAINMENT_NAME_EN, INTERACTIVE_HOME_ENTERTAINMENT_NAME);
        localizationMap.put(INTERACTIVE_MEDIA_SERVICES_EN, INTERACTIVE_MEDIA_SERVICES);
        localizationMap.put(UTILITIES_NAME_EN, UTILITIES_NAME);
        localizationMap.put(ELECTRONIC_UTILITIES_NAME_EN, ELECTRONIC_UTILITIES_NAME);
        localizationMap.put(GAS_UTILITIES_NAME_EN, GAS_UTILITIES_NAME);
        localizationMap.put(MULTI_UTILITIES_NAME_EN, MULTI_UTILITIES_NAME);
        localizationMap.put(WATER_UTILITIES_NAME_EN, WATER_UTILITIES_NAME);
        localizationMap.put(INDEPENDENT_POWER_NAME_EN, INDEPENDENT_POWER_NAME);
        localizationMap.put(INDEPENDENT_ENERGY_TRADERS_NAME_EN, INDEPENDENT_ENERGY_TRADERS_NAME);
        localizationMap.put(RENEWABLE_ELETRICITY_NAME_EN, RENEWABLE_ELETRICITY_NAME);
        localizationMap.put(REAL_ESTATE_NAME_EN, REAL_ESTATE_NAME);
        localizationMap.put(DIVERSIFIED_REIT_NAME_EN, DIVERSIFIED_REIT_NAME);
        localizationMap.put(INDUSTRIAL_REIT_NAME_EN, INDUSTRIAL_REIT_NAME);
        localizationMap.put(HOTEL_REIT_NAME_EN, HOTEL_REIT_NAME);
        localizationMap.put(OFFICE_REIT_NAME_EN, OFFICE_REIT_NAME);
        localizationMap.put(HEALTH_CARE_REIT_NAME_EN, HEALTH_CARE_REIT_NAME);
        localizationMap.put(RESIDENTIAL_REIT_NAME_EN, RESIDENTIAL_REIT_NAME);
        localizationMap.put(MULTI_FAMILY_RESIDENTIAL_REIT_NAME_EN, MULTI_FAMILY_RESIDENTIAL_REIT_NAME);
        localizationMap.put(SINGLE_FAMILY_RESIDENTIAL_REIT_NAME_EN, SINGLE_FAMILY_RESIDENTIAL_REIT_NAME);
        localizationMap.put(RETAIL_REIT_NAME_EN, RETAIL_REIT_NAME);
        localizationMap.put(SPECIALIZED_REIT_NAME_EN, SPECIALIZED_REIT_NAME);
        localizationMap.put(OTHER_SPECIALIZED_NAME_EN, OTHER_SPECIALIZED_NAME);
        localizationMap.put(SELF_STORAGE_NAME_EN, SELF_STORAGE_NAME);
        localizationMap.put(TELECOM_TOWER_NAME_EN, TELECOM_TOWER_NAME);
        localizationMap.put(TIMBER_NAME_EN, TIMBER_NAME);
        localizationMap.put(DATA_CENTER_NAME_EN, DATA_CENTER_NAME);
        localizationMap.put(REAL_ESTATE_MANAGEMENT_NAME_EN, REAL_ESTATE_MANAGEMENT_NAME);
        localizationMap.put(DIVERSIFIED_REAL_ESTATE_NAME_EN, DIVERSIFIED_REAL_ESTATE_NAME);
        localizationMap.put(REAL_ESTATE_OPERATING_NAME_EN, REAL_ESTATE_OPERATING_NAME);
        localizationMap.put(REAL_ESTATE_DEVELOPMENT_NAME_EN, REAL_ESTATE_DEVELOPMENT_NAME);
        localizationMap.put(REAL_ESTATE_SERVICES_NAME_EN, REAL_ESTATE_SERVICES_NAME);

        // The map is returned into the static final LOCALIZATION_MAP and never modified by this
        // class afterwards.
        return localizationMap;
    }

    /**
     * Returns a localized {@code GICSList} with translated names for display.
     * <p>
     * Child elements are recursively converted and have their names fetched from the localization map.
     * <p>
     * If an element does not have its name located in the map, the original name is kept.
     *
     * @param list the GICSList to apply localization to
     * @return the localized GICSList
     */
    public static GICSList getLocalizedList(GICSList list) {
        // Produces a new tree and leaves the argument's nodes unchanged. The tree from makeList
        // already carries getString_u results as names, while the map keys are English literals,
        // so only names equal to an English literal get replaced.
        return getLocalizedListHelper(list);
    }

    // Recurses depth-first, rebuilding children before their parent. Recursion depth equals tree
    // depth, which is four levels for the tree from makeList.
    private static GICSList getLocalizedListHelper(GICSList list) {
        // A fresh ArrayList per node, so the copy never shares child lists with the input.
        List<GICSList> children = new ArrayList<>();

        // For a leaf, the loop runs zero times and the recursion stops. Example: leaf 1003 returns
        // a copy with an empty child list.
        for (GICSList child : list.getChildren()) {
            children.add(getLocalizedListHelper(child));
        }

        // ConcurrentHashMap.getOrDefault throws on a null key, so every node name must be
        // non-null. An unmatched name such as an already-localized string is returned as is.
        String name = LOCALIZATION_MAP.getOrDefault(list.getName(), list.getName());

        // Id and index range are copied unchanged, so only the display name differs between input
        // and copy.
        return createGICSList(list.getWatchListId(), list.getMinIndustry(), list.getMaxIndustry(), name, children);
    }

}
