/*
 * Holds index-aligned lookup tables and configuration key names. recordTypes and the three arrays
 * after it have 53 entries each, and position i of each one describes recordTypes[i]; itemTypes
 * and the next three arrays have 24 entries aligned the same way for items. An empty string marks
 * a position with no value, and emptySuffixes holds only empty strings. Inserting into or
 * reordering one array without its partners breaks the pairing.
 */
package ZaldaRia;

public class NetsuiteConstants {
	/**
	 * Example of the pairing: index 4, BillPayment, gives suffix _billPayment, transaction type
	 * VendorPayment and an empty base type.
	 */
	public static final String[] recordTypes = { "AssemblyBuild",
			"AssemblyUnbuild", "Bill", "BillCCard", "BillPayment",
			"BinWorksheet", "BinTransfer", "CashRefund", "CashSale",
			"CCardRefund", "Check", "Commission", "CreditCard", "CreditMemo",
			"CurrencyRevaluation", "CustomerDeposit", "CustomerRefund",
			"CustomerPayment", "Deposit", "DepositApplication", "Estimate",
			"ExpenseReport", "InterCompanyJournalEntry",
			"InterCompanyTransferOrder", "InventoryAdjustment",
			"InventoryCostRevaluation", "InventoryCount",
			"InventoryDistribution", "InventoryTransfer", "InventoryWorksheet",
			"Invoice", "ItemFulfillment", "ItemReceipt", "JournalEntry",
			"Opportunity", "PaycheckJournal", "Payment", "PurchaseOrder",
			"Quote", "ReturnAuthorization", "SalesOrder", "SalesTaxPayment",
			"StatementCharge", "Transfer", "TransferOrder", "VendorBill",
			"VendorCredit", "VendorPayment", "VendorReturnAuthorization",
			"WorkOrder", "WorkOrderIssue", "WorkOrderCompletion",
			"WorkOrderClose" };

	/**
	 * Empty where a record type has no suffix, e.g. BillCCard, CCardRefund and Quote.
	 */
	public static final String[] internalRecordSuffixes = { "_assemblyBuild",
			"_assemblyUnbuild", "_bill", "", "_billPayment", "_binWorksheet",
			"_binTransfer", "_cashRefund", "_cashSale", "", "_check", "", "",
			"_creditMemo", "", "_customerDeposit", "_customerRefund",
			"_customerPayment", "_deposit", "_depositApplication", "_estimate",
			"_expenseReport", "", "", "_inventoryAdjustment", "", "", "",
			"_inventoryTransfer", "", "_invoice", "_itemFulfillment",
			"_itemReceipt", "_journal", "_opportunity", "_paycheckJournal",
			"_payment", "_purchaseOrder", "", "_returnAuthorization",
			"_salesOrder", "", "", "", "_transferOrder", "_vendorBill",
			"_vendorCredit", "_vendorPayment", "_vendorReturnAuthorization",
			"_workOrder", "_workOrderIssue", "_workOrderCompletion",
			"_workOrderClose" };

	/**
	 * Several record types share one value: CashRefund, CashSale and Estimate all give Sale, and
	 * Payment gives VendorPayment.
	 */
	public static final String[] transactionTypes = { "AssemblyBuild",
			"AssemblyBuild", "Purchase", "", "VendorPayment", "", "", "Sale",
			"Sale", "Purchase", "Purchase", "", "Purchase", "Sale", "",
			"CustomerPayment", "CustomerPayment", "CustomerPayment", "Deposit",
			"", "Sale", "ExpenseReport", "Journal", "TransferOrder",
			"InventoryAdjustment", "InventoryAdjustment",
			"InventoryAdjustment", "", "", "InventoryAdjustment", "Sale",
			"ItemFulfillment", "ItemReceipt", "Journal", "Opportunity", "",
			"VendorPayment", "Purchase", "Sale", "Sale", "Sale", "", "", "",
			"TransferOrder", "Purchase", "Purchase", "VendorPayment",
			"Purchase", "AssemblyBuild", "AssemblyBuild", "AssemblyBuild",
			"AssemblyBuild" };

	/**
	 * Can differ from transactionTypes at the same index: AssemblyBuild gives Build here but
	 * AssemblyBuild there, and CustomerDeposit, CustomerRefund and CustomerPayment are empty here.
	 */
	public static final String[] baseTypes = { "Build", "Build", "Purchase",
			"", "", "", "", "Sale", "Sale", "Purchase", "Purchase", "",
			"Purchase", "Sale", "", "", "", "", "", "", "Sale",
			"ExpenseReport", "Journal", "TransferOrder", "", "", "", "", "",
			"", "Sale", "ItemFulfillment", "ItemReceipt", "Journal",
			"Opportunity", "", "", "Purchase", "Sale", "Sale", "Sale", "", "",
			"", "TransferOrder", "Purchase", "Purchase", "", "Purchase",
			"AssemblyBuild", "AssemblyBuild", "Build", "Build" };

	/**
	 * Example: index 8, LotNumberedAssemblyItem, gives _assembly in itemSuffixes, no sale-mode
	 * suffix and _lotNumbered as costing suffix.
	 */
	public static final String[] itemTypes = { "AssemblyItem",
			"DescriptionItem", "DiscountItem", "DownloadItem",
			"GiftCertificateItem", "InventoryItem", "ItemGroup", "KitItem",
			"LotNumberedAssemblyItem", "LotNumberedInventoryItem",
			"MarkupItem", "NonInventoryPurchaseItem", "NonInventoryResaleItem",
			"NonInventorySaleItem", "OtherChargePurchaseItem",
			"OtherChargeResaleItem", "OtherChargeSaleItem", "PaymentItem",
			"SerializedAssemblyItem", "SerializedInventoryItem",
			"ServicePurchaseItem", "ServiceResaleItem", "ServiceSaleItem",
			"SubtotalItem" };

	/**
	 * Variants share a suffix: LotNumberedAssemblyItem and SerializedAssemblyItem give _assembly
	 * like AssemblyItem, and the three NonInventory types all give _nonInventoryItem.
	 */
	public static final String[] itemSuffixes = { "_assembly",
			"_description", "_discount", "_downloadItem",
			"_giftCertificateItem", "_inventoryItem", "_itemGroup", "_kit",
			"_assembly", "_inventoryItem", "_markup", "_nonInventoryItem",
			"_nonInventoryItem", "_nonInventoryItem", "_otherCharge",
			"_otherCharge", "_otherCharge", "_payment", "_assembly",
			"_inventoryItem", "_service", "_service", "_service", "_subtotal" };

	/**
	 * Set only at the Purchase, Resale and Sale variants of NonInventory, OtherCharge and Service
	 * items; e.g. index 12, NonInventoryResaleItem, gives _forResale.
	 */
	public static final String[] saleModeSuffixes = { "", "", "", "", "", "",
			"", "", "", "", "", "_forPurchase", "_forResale", "_forSale",
			"_forPurchase", "_forResale", "_forSale", "", "", "",
			"_forPurchase", "_forResale", "_forSale", "" };

	/**
	 * AssemblyItem and InventoryItem each hold four suffixes in one comma-separated string rather
	 * than a single value; the lot-numbered and serialized types hold one suffix each.
	 */
	public static final String[] costingSuffixes = { "_standard,_average,_lifo,_fifo",
			"", "", "", "", "_standard,_average,_lifo,_fifo", "", "",
			"_lotNumbered", "_lotNumbered", "", "", "", "", "", "", "", "",
			"_serialized", "_serialized", "", "", "", "" };

	public static final String[] emptySuffixes = { "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };

	public static final String aggregateSuffix = "Aggregate";

	/**
	 * These keys are lower case except warningAsError, disableMandatoryCustomFieldValidation and
	 * ignoreReadOnlyFields, so a case-sensitive lookup must use those three exactly as written.
	 */
	public static final String accountIdKey = "accountid";

	public static final String useAggregatePostfixKey = "useaggregatepostfix";

	public static final String cookiesKey = "cookies";

	public static final String locationKey = "location";

	public static final String metadataFolderKey = "netsuitemetadatafolder";

	public static final String passwordKey = "password";

	public static final String pageIndexKey = "pageindex";

	public static final String pageSizeKey = "pagesize";

	public static final String pushErrorsKey = "pusherrors";

	public static final String queryKey = "query";

	public static final String restUrlKey = "resturl";

	public static final String roleIdKey = "roleid";

	public static final String searchIdKey = "searchid";

	public static final String systemUrlKey = "systemurl";

	public static final String userKey = "user";

	public static final String useSandboxKey = "usesandbox";

	public static final String versionKey = "version";

	public static final String webServicesUrlKey = "webservicesurl";

	public static final String warningAsErrorKey = "warningAsError";

	public static final String disableMandatoryCustomFieldValidationKey = "disableMandatoryCustomFieldValidation";
	
	public static final String ignoreReadOnlyFieldsKey = "ignoreReadOnlyFields";

	public static final String exceptionOnFileWriteKey = "exceptiononfilewrite";
	
	public static final String countWarningsAsErrorsKey = "countwarningsaserrors";

	public static final String logoutUnknownSessionsKey = "logoutunknownsessions";
	
	/**
	 * Private, as the class exposes only static constants.
	 */
	private NetsuiteConstants() {
	}
}
